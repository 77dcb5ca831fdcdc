package com.dalvobex.pengajiananwarzahid;

/**
 * State of the audio service's player. The names travel as text (the STATE extra of the
 * STATE_CHANGED broadcast, the saved "playerState"), so they keep their mixed case.
 */
public enum PlaybackState {
    /**
     * Renaming breaks states saved or broadcast under the old name.
     */
    Playing,
    Paused,
    Stopped,
    Preparing
}
