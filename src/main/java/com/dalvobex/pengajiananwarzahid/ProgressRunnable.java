package com.dalvobex.pengajiananwarzahid;

/**
 * Periodic tick that mirrors the service position onto the podcast list's seek bar and time
 * label, rescheduling itself every second while playing.
 */
final class ProgressRunnable implements Runnable {
    final Podcast11943 activity;

    ProgressRunnable(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service or seek bar the tick ends and is not rescheduled, so it has to be
        // posted again from outside.
        if (this.activity.audioService != null && this.activity.seekBar != null) {
            final int pos = this.activity.audioService.getPosition();
            // -1 means no position is known; the bar still receives -1 but the label shows "0:00".
            this.activity.seekBar.setProgress(pos);
            if (pos != -1) {
                Podcast11943.showCurrentTime(this.activity, TimeFormatter.formatTime(pos));
            } else {
                Podcast11943.showCurrentTime(this.activity, "0:00");
            }

            // Keep ticking while playback is running
            if (this.activity.audioService.isPlaying()) {
                // The activity's own runnable is reposted, so removing it from the seek bar's
                // callbacks ends the loop.
                this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
            }
        }
    }
}
