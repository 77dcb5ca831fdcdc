package com.dalvobex.pengajiananwarzahid;

import android.view.View;

/**
 * Toggles the visibility of the blinking view on each run.
 * 
 *
 */
final class BlinkTask implements Runnable {
    final Audio61879 audio;
    /**
     * Creates the task.
     * @param outer
     */
    BlinkTask(Audio61879 outer) {
        this.audio = outer;
    }
    
    /**
     * Invert the visual state. 
     */
    public final void run() {
        if (audio.blinkView != null) {
            // The field holds the state to apply now and is flipped afterwards, so each run
            // alternates between visible and invisible.
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
