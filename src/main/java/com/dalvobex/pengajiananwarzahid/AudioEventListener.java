package com.dalvobex.pengajiananwarzahid;

/**
 * Receives the result of a MetadataFetchTask: the stream server's status.
 */
interface AudioEventListener {
    /**
     * On the UI thread, unless the task was cancelled; StreamMetadata.empty() when the status
     * could not be read.
     */
    void onMediaReady(StreamMetadata metadata);

    /**
     * On the task's worker thread, with the stream URL the task was given. Codes -1 (the page is
     * not a status page) and -3 (the server has no status page) mean that asking again is
     * useless; -2 (the server could not be reached) may pass.
     */
    void onError(String url, int errorCode);
}
