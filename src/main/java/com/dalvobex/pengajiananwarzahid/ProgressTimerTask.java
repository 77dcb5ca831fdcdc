package com.dalvobex.pengajiananwarzahid;

import android.view.View;

/**
 * Toggles the episode's time label between visible and invisible on each tick of its timer; the
 * flag is flipped after use, so it holds the next state.
 */
final class ProgressTimerTask implements Runnable {
    final Podcast11943_Episode episode;

    ProgressTimerTask(Podcast11943_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Without a label the flag is not flipped either, so the next tick starts from the same
        // state.
        if (this.episode.timeCurrentView != null) {
            if (this.episode.blinkVisible) {
                this.episode.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.episode.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // For example, true shows the label now and hides it on the next tick.
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
