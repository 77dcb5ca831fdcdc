package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the base class of the ad networks, which are not rebuilt. It keeps only what
 * AdFallbackManager and the Disabled and Null networks use; no network ever shows an ad.
 */
public abstract class AdNetwork {
    /**
     * These fields are package-private, so subclasses in other packages cannot reach them.
     */
    AdCallback callback;
    boolean parameterEnabled;

    /**
     * Every query answers no: false for ready and shown, and 0 for width and height.
     */
    protected boolean isReady() {
        return false;
    }

    public boolean showAd(Activity activity) {
        return false;
    }

    protected boolean showInView(Activity activity, View adView) {
        return false;
    }

    public boolean showInContainer(Activity activity, ViewGroup parentView, AdConfig config) {
        return false;
    }

    protected int getHeight() {
        return 0;
    }

    protected int getWidth() {
        return 0;
    }

    /**
     * The lifecycle calls do nothing, so their order and repetition have no effect.
     */
    void onPause(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onDestroy(Activity activity) {
    }
}
