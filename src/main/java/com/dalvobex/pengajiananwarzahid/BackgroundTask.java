package com.dalvobex.pengajiananwarzahid;

/**
 * A pending track-info task (MetadataTask, StreamMetadataTask, MetadataFetchTask) that the
 * screens cancel; AsyncTask.cancel(boolean) implements it.
 */
interface BackgroundTask {
    /**
     * Returns false when the task has already finished or was already cancelled.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
