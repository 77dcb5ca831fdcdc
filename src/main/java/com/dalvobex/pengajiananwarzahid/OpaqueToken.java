package com.dalvobex.pengajiananwarzahid;

/**
 * Opaque token whose only instance is created by the token holder.
 */
public final class OpaqueToken {
    /** Private Constructor */
    private OpaqueToken() {
        super();
    }

    /**
     * The marker argument is ignored; this constructor only lets package code call the private
     * one.
     */
    OpaqueToken(byte marker) {
        this();
    }
}   // end public final class OpaqueToken
