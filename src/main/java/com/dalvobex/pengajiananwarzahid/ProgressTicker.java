package com.dalvobex.pengajiananwarzahid;

import android.os.Handler;

/**
 * Blinks the current-time label while playback is held. The screens call start() when playback
 * runs, is preparing or has stopped: that ends the blinking, and the caller then shows the label.
 * They call stop() when playback is paused: from then on the tick (which toggles the label's
 * visibility) runs every half second, until the next start().
 */
public class ProgressTicker {
    private static final long BLINK_INTERVAL_MILLIS = 500;

    private final Runnable tick;
    /**
     * The Handler binds to the looper of the constructing thread, so ticks run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Guards stop() so that repeated pauses never post a second repeater, which would double the
     * blink rate.
     */
    private boolean blinking;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // The first tick runs as soon as stop() posts the repeater, then every 500 ms.
            tick.run();
            handler.postDelayed(this, BLINK_INTERVAL_MILLIS);
        }
    };

    public ProgressTicker(Runnable tick) {
        this.tick = tick;
    }

    /** Playback progresses: stop blinking. */
    public void start() {
        blinking = false;
        // Visibility stays as the last tick left it, which is why callers show the label
        // afterwards.
        handler.removeCallbacks(repeater);
    }

    /** Playback is paused: blink until the next start(). */
    public void stop() {
        if (!blinking) {
            blinking = true;
            handler.post(repeater);
        }
    }
}
