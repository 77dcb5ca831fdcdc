package com.dalvobex.pengajiananwarzahid;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track info dialog; posted so it runs after
 * layout.
 */
final class ScrollToTopRunnable implements Runnable {
    final Podcast11943 activity;
    final ScrollView scrollView;

    ScrollToTopRunnable(Podcast11943 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays 0. The offset is read when this runs, not when it is posted.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
