/*
 * A marker with no state. Its byte constructor ignores its argument and calls the private one.
 */
package com.dalvobex.pengajiananwarzahid;

public final class EmptyMarker {
    private EmptyMarker() {
    }

    EmptyMarker(byte b) {
        this();
    }
}
