/*
 * Each run sets Audio61883's seek bar and time label from the service position, then reposts the
 * player's progressUpdater one second later while playing, so the updates stop once playback
 * stops. With no service or seek bar, nothing is updated or reposted.
 */
package com.dalvobex.pengajiananwarzahid;

final class ProgressTickRunnable implements Runnable {
    final Audio61883 player;

    ProgressTickRunnable(Audio61883 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if(this.player.audioService != null) {
            if(this.player.seekBar != null) {
                final int pos = this.player.audioService.getPosition();
                // For -1 the bar is still set to -1, but the label shows 0:00 instead of a
                // formatted time.
                if(pos != -1) {
                    this.player.seekBar.setProgress(pos);
                    this.player.setCurrentTime(TimeFormatter.formatTime(pos));
                } else {
                    this.player.seekBar.setProgress(pos);
                    this.player.setCurrentTime("0:00");
                }

                // Keep ticking while playback is running
                if(this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressUpdater, 1000);
                }
            }
        }
    }
}
