package com.dalvobex.pengajiananwarzahid;

/**
 * Periodic tick that mirrors the service position onto the episode's seek bar and time label,
 * rescheduling itself every second while playing.
 */
final class ProgressRunnable2 implements Runnable {
    final Podcast11943_Episode episode;

    ProgressRunnable2(Podcast11943_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Without a service or seek bar the tick ends and is not rescheduled, so it has to be
        // posted again from outside.
        if (this.episode.audioService != null && this.episode.getSeekBar() != null) {
            final int pos = this.episode.audioService.getPosition();
            // -1 means no position is known; the bar still receives -1 but the label shows "0:00".
            this.episode.seekbar.setProgress(pos);
            if (pos != -1) {
                this.episode.setCurrentTime(TimeFormatter.formatTime(pos));
            } else {
                this.episode.setCurrentTime("0:00");
            }

            // Keep ticking while playback is running
            if (this.episode.audioService.isPlaying()) {
                // The episode's own runnable is reposted, so removing it from the seek bar's
                // callbacks ends the loop.
                this.episode.seekbar.postDelayed(this.episode.progressRunnable, 1000);
            }
        }
    }
}
