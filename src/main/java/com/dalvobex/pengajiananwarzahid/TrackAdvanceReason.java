package com.dalvobex.pengajiananwarzahid;

/**
 * Why {@link Playlist#advance(TrackAdvanceReason)} moves to another track.
 */
public enum TrackAdvanceReason {
    /** The user asked for the next track; it skips even when one track repeats. */
    MANUAL,
    /** The current track played to its end; {@link RepeatMode#ONE_TRACK} keeps it. */
    COMPLETED
}
