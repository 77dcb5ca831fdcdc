package com.dalvobex.pengajiananwarzahid;

import android.content.Context;

/**
 * Gives the action bar style variant of a screen type (the third argument of
 * ThemeHelper.applyActionBarStyle).
 */
public class StyleHelper {
    /**
     * @param screenType the kind of screen, e.g. "list"
     * @return false: this build has no style variant for any screen type
     */
    public boolean getStyle(Context context, String screenType) {
        // The result is constant; the context and the screen type are not read.
        return false;
    }
}
