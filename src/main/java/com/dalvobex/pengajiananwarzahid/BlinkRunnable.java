package com.dalvobex.pengajiananwarzahid;

import android.view.View;

/**
 * Toggles the time label between visible and invisible; the flag is flipped after use, so it holds
 * the next state.
 */
final class BlinkRunnable implements Runnable {
    final Audio61883 player;

    BlinkRunnable(Audio61883 player) {
        this.player = player;
    }

    // Shows or hides the time label in turn, so repeated runs make it blink
    @Override
    public final void run() {
        if(this.player.timeCurrent != null) {
            if(this.player.blinkVisible) {
                this.player.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.player.timeCurrent.setVisibility(View.INVISIBLE);
            }

            this.player.blinkVisible = !this.player.blinkVisible;
        }
    }
}
