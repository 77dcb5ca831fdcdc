package com.dalvobex.pengajiananwarzahid;

import android.view.View;

/**
 * Stand-in for the ad banner lookup of the ad networks, which are not rebuilt.
 */
final class AdViewUtil {
    private AdViewUtil() {
    }

    /** There are no banner placeholders, so there is never one to find. */
    static View findAdView(View parent, int height) {
        // Callers get null whatever the arguments are, and the height is ignored.
        return null;
    }
}
