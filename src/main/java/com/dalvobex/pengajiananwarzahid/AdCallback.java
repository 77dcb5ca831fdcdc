package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the callback of the ad networks, which are not rebuilt: a network that fails
 * would ask AdFallbackManager for the next one.
 */
interface AdCallback {
    /**
     * The interface is package-private, so only classes in this package can implement it.
     */
    void loadNextFallbackNetwork(Activity activity, View parent);

    void resetFallbackIndex();
}
