/*
 * Holds one shared EmptyMarker, built once when this class is initialised.
 */
package com.dalvobex.pengajiananwarzahid;

final class EmptyMarkerHolder {
    public static final EmptyMarker EMPTY = new EmptyMarker((byte) 0);
}
