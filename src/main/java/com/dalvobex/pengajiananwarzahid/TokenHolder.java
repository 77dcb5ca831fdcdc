package com.dalvobex.pengajiananwarzahid;

/**
 * Holds the single opaque token instance.
 */
final class TokenHolder {
    /** Method access to non-null token instance */
    public static final OpaqueToken INSTANCE = new OpaqueToken((byte) 0);
}   // end final class TokenHolder
