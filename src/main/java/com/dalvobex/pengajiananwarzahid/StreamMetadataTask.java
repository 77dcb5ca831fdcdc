package com.dalvobex.pengajiananwarzahid;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file (by its URL) in the background, as MetadataTask does for
 * assets, and passes them to a listener.
 */
public final class StreamMetadataTask extends AsyncTask<String, Void, TrackInfo> implements BackgroundTask {
    // Listener that receives the result.
    private TrackInfoListener listener;

    public StreamMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the worker thread; any failure gives TrackInfo.empty().
     */
    @Override
    protected TrackInfo doInBackground(String... urls) {
        // Created outside the try so that finally always releases it, even when setDataSource
        // fails.
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            // Only RuntimeExceptions from readTags are turned into an empty result below.
            return MetadataTask.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                // A failed release is only logged; the result already computed is still returned.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo result) {
        // Results are dropped after cancellation, and onCancelled has also cleared the listener.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfoLoaded(result);
        }
    }

    @Override
    protected void onCancelled() {
        // release resources on cancellation
        listener = null;
    }
}
