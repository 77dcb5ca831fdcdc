package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdListener, not the SDK: the ad networks are not rebuilt. It has only
 * the callbacks InterstitialAdListener overrides, and they do nothing.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
