package com.dalvobex.pengajiananwarzahid;

/**
 * Stand-in for the settings of an ad network, which is not rebuilt; only a parameter type.
 */
public final class AdConfig {
}
