package com.dalvobex.pengajiananwarzahid;

/**
 * Receives the tags a MetadataTask or StreamMetadataTask read, on the UI thread, unless the task
 * was cancelled.
 */
interface TrackInfoListener {
    /**
     * Called at most once per task, from its onPostExecute.
     */
    void onTrackInfoLoaded(TrackInfo info);
}
