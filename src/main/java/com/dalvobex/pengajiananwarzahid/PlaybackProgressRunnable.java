/*
 * Each run sets Audio61879's seek bar and time label from the service position, then reposts the
 * player's progressUpdater one second later while playing, so the updates stop once playback
 * stops. With no service or seek bar, nothing is updated or reposted.
 */
package com.dalvobex.pengajiananwarzahid;

final class PlaybackProgressRunnable implements Runnable {
    final Audio61879 audio;

    PlaybackProgressRunnable(Audio61879 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if(this.audio.audioService != null) {
            if(this.audio.seekBar != null) {
                final int pos = this.audio.audioService.getPosition();

                // For -1 the bar is still set to -1, but the label shows 0:00 instead of a
                // formatted time.
                if(pos != -1) {
                    this.audio.seekBar.setProgress(pos);
                    this.audio.setCurrentTime(TimeFormatter.formatTime(pos));
                } else {
                    this.audio.seekBar.setProgress(pos);
                    this.audio.setCurrentTime("0:00");
                }

                // Keep ticking while playback is running
                if(this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                }
            }
        }
    }
}
