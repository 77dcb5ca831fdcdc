package com.dalvobex.pengajiananwarzahid;

/**
 * Repeat setting of a playlist. Stored by name under the preference key "REPEAT_MODE".
 */
public enum RepeatMode {
    /** Playback stops after the last track. */
    OFF,
    /** The current track starts again when it ends. */
    ONE_TRACK,
    /** The list starts again from its first track after the last one. */
    ALL_TRACKS
}
