/*
 * Follows user drags on Audio61883's seek bar: the time label always shows the dragged position,
 * but the service seeks there only while isPlayingPlaylist holds. Progress changes made by code,
 * and drags made while no service is set, are ignored.
 */
package com.dalvobex.pengajiananwarzahid;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio61883 player;

    SeekBarListener2(Audio61883 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if(fromUser && this.player.audioService != null) {
            if(this.player.isPlayingPlaylist()) {
                this.player.audioService.seekTo(value);
            }

            this.player.setCurrentTime(TimeFormatter.formatTime(value));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
