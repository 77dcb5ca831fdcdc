package com.dalvobex.pengajiananwarzahid;

/**
 * Stand-in for the interstitial ad manager of an ad network that is not rebuilt; nothing creates
 * it. It keeps only what InterstitialAdListener calls.
 */
final class InterstitialAdManager {
    /** The loaded interstitial; there never is one. */
    Object ad;

    /**
     * Empty, as are the other two callbacks: no interstitial ever exists here.
     */
    void onLoaded() {
    }

    void onLoadFailed() {
    }

    void onClosed() {
    }
}
