package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks every screen calls. They are where ad banners and interstitials would plug in;
 * the ad networks are not rebuilt, so the hooks do nothing apart from launch, which starts the
 * activity at once.
 */
public final class ActivityHelper {
    /**
     * Only static hooks, so the class is never instantiated.
     */
    private ActivityHelper() {
    }

    /** Runs before a starter is built. */
    public static void prepare() {
    }

    /** Starts the activity the starter holds, right away. */
    public static void launch(Activity parent, ActivityStarter starter) {
        // The parent argument is not used, because the starter holds its own parent. The start
        // happens at once, on the calling thread.
        starter.run();
    }

    /** End of onCreate of a screen with a content layout (where banners would go). */
    public static void setupLayout(Activity activity, LinearLayout contentLayout) {
    }

    /** End of onCreate of a screen without a content layout. */
    public static void onCreate(Activity activity) {
    }

    /**
     * The hooks below are empty. Every screen calls them at the matching lifecycle point, so code
     * added here runs on all screens.
     */
    public static void onStart(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
