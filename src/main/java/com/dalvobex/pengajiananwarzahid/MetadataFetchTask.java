package com.dalvobex.pengajiananwarzahid;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status of a live stream's server: the "7.html" page next to the stream URL (for
 * "http://host:8000/" that is "http://host:8000/7.html"), read into a StreamMetadata.
 */
public final class MetadataFetchTask extends AsyncTask<String, Void, StreamMetadata> implements BackgroundTask {
    private static final int TIMEOUT_MILLIS = 15000;

    // Listener that receives the result.
    private AudioEventListener listener;

    public MetadataFetchTask(AudioEventListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the worker thread. Failures are reported to the listener with the stream URL, and
     * give StreamMetadata.empty().
     */
    @Override
    protected StreamMetadata doInBackground(String... urls) {
        // Only the first URL is used; execute with no argument throws
        // ArrayIndexOutOfBoundsException.
        final String streamUrl = urls[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(streamUrl), "7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A Shoutcast server sends the audio stream itself instead of the page to clients
            // that do not look like a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any status other than 200 reports -3.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                reportError(streamUrl, -3);
                return StreamMetadata.empty();
            }
            final StreamMetadata metadata = StreamMetadata.parse(readPage(connection.getInputStream()));
            if (metadata == null) {
                reportError(streamUrl, -1);
                return StreamMetadata.empty();
            }
            return metadata;
        } catch (IOException e) {
            e.printStackTrace();
            // -2 covers every I/O failure: a malformed URL, a connect or read timeout after 15 s,
            // or a dropped connection.
            reportError(streamUrl, -2);
            return StreamMetadata.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportError(String url, int errorCode) {
        // Read once into a local, because onCancelled may clear the field on the UI thread in the
        // meantime.
        final AudioEventListener current = listener;
        if (current != null) {
            current.onError(url, errorCode);
        }
    }

    /** The page as UTF-8 text; a status page is short, so at most 64 KiB are read. */
    private static String readPage(InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream page = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int count;
            // The size is checked before each read, so the page can pass 65536 bytes by up to one
            // buffer: at most 69631 bytes.
            while ((page.size() < 65536) && ((count = in.read(buffer)) != -1)) {
                page.write(buffer, 0, count);
            }
            // Bytes that are not valid UTF-8 become replacement characters instead of causing an
            // error.
            return page.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * On the UI thread: the result goes to the listener, also StreamMetadata.empty() after a
     * failure, so the screen closes its progress dialog.
     */
    @Override
    protected void onPostExecute(StreamMetadata result) {
        // A cancelled task, or one whose listener was cleared, delivers nothing.
        if (!isCancelled() && listener != null) {
            listener.onMediaReady(result);
        }
    }

    @Override
    protected void onCancelled() {
        // release resources on cancellation
        listener = null;
    }
}
