package com.dalvobex.pengajiananwarzahid;

import android.view.View;

/**
 * Toggles the podcast list's time label between visible and invisible on each tick of its
 * ProgressTicker; the flag is flipped after use, so it holds the next state.
 */
final class ServiceBinderCallback implements Runnable {
    final Podcast11943 activity;

    ServiceBinderCallback(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a label the flag is not flipped either, so the next tick starts from the same
        // state.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.blinkVisible) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // For example, true shows the label now and hides it on the next tick.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
