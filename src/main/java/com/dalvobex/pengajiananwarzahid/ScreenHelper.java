package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;

/**
 * Screen set-up run at the end of onCreate, after ActivityHelper.setupLayout.
 */
public final class ScreenHelper {
    /**
     * Only static methods; never instantiated.
     */
    private ScreenHelper() {
    }

    /**
     * The screens need no window set-up beyond their layouts and theme, so this does nothing.
     */
    public static void prepareScreen(Activity activity) {
    }
}
