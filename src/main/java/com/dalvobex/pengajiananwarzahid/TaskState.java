package com.dalvobex.pengajiananwarzahid;

/**
 * State of a {@link PlaylistBuilder} or {@link PlaylistCache} task. A task starts PENDING, is
 * RUNNING while it works and ends FINISHED or FAILED; CANCELLED is set by a cancel request and
 * is never replaced.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    /**
     * Once a task is CANCELLED, a late finish or failure must not overwrite this state.
     */
    CANCELLED,
    FAILED
}
