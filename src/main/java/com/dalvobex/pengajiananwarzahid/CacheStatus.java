package com.dalvobex.pengajiananwarzahid;

import android.content.Context;

/**
 * State of one cache entry: its download state, or how the player is using it. The constant names
 * travel as text in the STATUS extra of the STATUS_CHANGE broadcast and are parsed back with
 * valueOf, so they must not change.
 */
public enum CacheStatus {
    NONE(0),
    READY(0),
    QUEUED(R.string.status_queued),
    DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded),
    CANCELLED(R.string.status_cancelled),
    ERROR(R.string.status_error),
    PLAYING(R.string.status_playing),
    STREAMING(R.string.status_streaming),
    PAUSED(R.string.status_paused),
    /**
     * A new constant needs a label resource or 0, and its name then becomes part of the broadcast.
     */
    STOPPED(0);

    /**
     * String resource of the label; 0 for the states that show an empty status line.
     */
    private final int labelId;

    CacheStatus(int labelId) {
        this.labelId = labelId;
    }

    /**
     * Text for the status line; empty for NONE, READY and STOPPED.
     */
    public String getLabel(Context context) {
        // getString would throw for id 0, so the empty states never reach it.
        return (labelId != 0 ? context.getString(labelId) : "");
    }
}
