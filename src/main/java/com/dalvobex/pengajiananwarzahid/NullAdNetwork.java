package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder ad network that never shows anything.
 *
 */
public final class NullAdNetwork extends AdNetwork {
    @Override
    protected final boolean isReady() {
        // It never reports ready, so fallback logic always passes over this network.
        return false;
    }

    @Override
    public final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View view) {
        return false;
    }

    /**
     * @param activity calling interface
     * @param viewContainer view to contain hosted ad
     * @param parameters configurable parameter
     */
    @Override
    public final boolean showInContainer(final Activity activity, final ViewGroup viewContainer, final AdConfig parameters) {
        return false;
    }

    @Override
    protected final int getHeight() {
        // A zero height means the height-based placeholder lookup is given 0 for this network.
        return 0;
    }

    @Override
    protected final int getWidth() {
        return 0;
    }
}
