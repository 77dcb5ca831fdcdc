/*
 * A no-op AdNetwork for banner ads. It reports itself never ready and has a zero width and height.
 * Every show method returns false without using the activity, views or config it is given.
 */
package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledBannerAd extends AdNetwork {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    public final boolean showInContainer(Activity activity, ViewGroup parentView, AdConfig config) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View adView) {
        return false;
    }
}
