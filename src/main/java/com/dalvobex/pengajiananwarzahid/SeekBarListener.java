package com.dalvobex.pengajiananwarzahid;

import android.widget.SeekBar;

/**
 * Track time adjustment using the seek bar, triggers an update of
 * the audio service states.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio61879 audio;
    SeekBarListener(Audio61879 outer) {
        this.audio = outer;
    }
    /**
     * No specific action is taken when tracking starts.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
        /* no action here */
    }
    /**
     * If the seek bar was used by the user and the audio playback service is available,
     * the position is updated from the received progress. The resulting time
     * is formatted and shown.  
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Only user drags are handled. Programmatic progress updates do not seek, which avoids
        // feedback loops.
        if (fromTouch && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                // Seeking is skipped unless the service plays this list, but the time text is
                // still updated.
                audio.audioService.seekTo(progress);
            }
            final String adjusted = TimeFormatter.formatTime(progress);
            audio.setCurrentTime(adjusted);
        }
    }
    /**
     * No specific action is taken when tracking stops.
     */
    public final void onStopTrackingTouch(SeekBar seekBar) {
        /* no action here */
    }
}
