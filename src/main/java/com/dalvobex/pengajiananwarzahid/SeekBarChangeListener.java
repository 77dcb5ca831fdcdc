package com.dalvobex.pengajiananwarzahid;

import android.widget.SeekBar;

/**
 * Seeks the service only for user drags on the episode that is playing; changes made by the
 * progress tick are ignored.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast11943_Episode episode;

    SeekBarChangeListener(Podcast11943_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false, so progress ticks never feed
        // back into a seek.
        if (fromUser && this.episode.audioService != null) {
            // The label follows the drag even when no seek is sent because another track plays.
            if (this.episode.isCurrentTrackPlaying()) {
                this.episode.audioService.seekTo(value);
            }

            this.episode.setCurrentTime(TimeFormatter.formatTime(value));
        }
    }

    /**
     * Nothing is needed at touch start or stop, because seeking follows each progress change
     * during the drag.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
