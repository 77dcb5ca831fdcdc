package com.dalvobex.pengajiananwarzahid;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads one URL at a time to a file over HTTP and reports each step as a
 * FileDownloader.broadcast.* (DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED, ERROR) carrying FROM_URI.
 * The data goes to a ".part" file that is renamed when complete, so a file at the target path is
 * always whole.
 */
public class FileDownloader extends IntentService {

    private static final String ACTION_CANCEL = "com.dalvobex.pengajiananwarzahid.FileDownloader.action.CANCEL";
    /**
     * Key of the source URL in requests and in every broadcast.
     */
    private static final String EXTRA_FROM_URI = "com.dalvobex.pengajiananwarzahid.extra.FROM_URI";

    /**
     * Least time between two PROGRESS broadcasts, in ms.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * URIs whose download is to stop. Filled on the main thread by onStartCommand, read by the
     * download running on the worker thread, and emptied when the worker reaches the CANCEL intent
     * itself, so a cancel never outlives the downloads queued before it.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        // Name of the worker thread; IntentService handles one intent at a time on it, so
        // downloads run one after another.
        super("FileDownloader");
    }

    /**
     * A CANCEL has to reach the download that is running now, while the worker thread is busy with
     * it, so it is marked here before the intent is queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            if (fromUri != null) {
                cancelled.add(fromUri);
            }
        }
        // The CANCEL is still queued, so the worker clears the mark once every earlier download
        // has run.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Every download queued before this cancel has run; the mark is spent.
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            if (fromUri != null) {
                cancelled.remove(fromUri);
            }
            return;
        }

        // FROM_URI and TO_PATH are required; ACCEPT_HEADER, AUTOPLAY, OVERWRITE and
        // UNACCEPTABLE_MIME_TYPES are optional.
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH");
        String accept = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.ACCEPT_HEADER");
        boolean autoplay = intent.getBooleanExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", false);
        boolean overwrite = intent.getBooleanExtra("com.dalvobex.pengajiananwarzahid.extra.OVERWRITE", false);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.dalvobex.pengajiananwarzahid.extra.UNACCEPTABLE_MIME_TYPES");

        // Reported as ERROR with whatever fromUri was given, which may be null.
        if (fromUri == null || fromUri.length() == 0 || toPath == null || toPath.length() == 0) {
            broadcastError(fromUri, "Nothing to download");
            return;
        }
        // A cancel that arrived while this intent waited in the queue stops it before any
        // connection is made.
        if (cancelled.contains(fromUri)) {
            broadcastCancelled(fromUri);
            return;
        }

        File target = new File(toPath);
        // A file at the target path is always a finished download (see the class comment).
        if (!overwrite && target.exists()) {
            // Sent with the requested autoplay, so the caller handles a reused file like a new
            // one.
            broadcastDownloaded(fromUri, toPath, autoplay);
            return;
        }

        // The part file sits in the target's directory, so renameTo does not cross file systems.
        File partFile = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            // 15 s to connect and 30 s without data on a read; a timeout is an IOException and
            // ends as ERROR.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // HttpURLConnection follows redirects only within the same protocol, not from http to
            // https.
            connection.setInstanceFollowRedirects(true);
            if (accept != null && accept.length() > 0) {
                connection.setRequestProperty("Accept", accept);
            }

            int responseCode = connection.getResponseCode();
            // Redirects are already followed, so any 3xx still left here counts as an error.
            if (responseCode < 200 || responseCode >= 300) {
                broadcastError(fromUri, "HTTP " + responseCode + " " + connection.getResponseMessage());
                return;
            }
            // Compared in lower case without parameters, so "Text/HTML; charset=utf-8" matches a
            // refused "text/html".
            String mimeType = mimeTypeOf(connection.getContentType());
            if (unacceptable != null) {
                for (String refused : unacceptable) {
                    // A null entry in the list is skipped.
                    if (refused != null && refused.toLowerCase(Locale.US).equals(mimeType)) {
                        broadcastError(fromUri, "Unacceptable content type " + mimeType);
                        return;
                    }
                }
            }

            // -1 when the server sends no Content-Length; passed on as it is.
            long total = connection.getContentLengthLong();
            // Sent only after the status and type checks, so a refused response never shows as
            // DOWNLOADING.
            broadcastDownloading(fromUri, toPath);

            long received = 0;
            // Starting from 0 lets the first chunk broadcast at once, since elapsedRealtime counts
            // up from boot.
            long lastProgress = 0;
            InputStream in = connection.getInputStream();
            // Truncates any .part file left by an earlier run.
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each read, so a cancel takes effect within one chunk or one
                    // read timeout.
                    if (cancelled.contains(fromUri)) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    received += count;
                    long now = SystemClock.elapsedRealtime();
                    // At most one PROGRESS per 500 ms; 8 KB chunks at 1 MB/s would otherwise send
                    // about 120 a second.
                    if (now - lastProgress >= PROGRESS_INTERVAL) {
                        lastProgress = now;
                        broadcastProgress(fromUri, received, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }

            // Also catches a cancel that arrived after the last read; the partial data is dropped.
            if (cancelled.contains(fromUri)) {
                partFile.delete();
                broadcastCancelled(fromUri);
                return;
            }
            // A final PROGRESS with the full count, since the throttled ones may have skipped the
            // last chunks.
            broadcastProgress(fromUri, received, total);
            // renameTo does not promise to replace an existing file, so the old target is deleted
            // first.
            if (target.exists()) {
                target.delete();
            }
            // On failure the part file is removed as well.
            if (!partFile.renameTo(target)) {
                partFile.delete();
                broadcastError(fromUri, "Could not write " + toPath);
                return;
            }
            broadcastDownloaded(fromUri, toPath, autoplay);
        } catch (IOException e) {
            partFile.delete();
            // Some IOExceptions carry no message; toString still gives the class name.
            broadcastError(fromUri, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) {
                // Releases the connection on every path, including the early returns above.
                connection.disconnect();
            }
        }
    }

    /**
     * The MIME type of a Content-Type header in lower case, without parameters such as charset.
     */
    private static String mimeTypeOf(String contentType) {
        if (contentType == null) {
            return "";
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) {
            contentType = contentType.substring(0, semicolon);
        }
        return contentType.trim().toLowerCase(Locale.US);
    }


    //XXX BROADCASTER FUNCTIONS

    private void broadcastDownloading(String fromUri, String toPath) {
        final Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.DOWNLOADING");
        // Every category of the intent must be listed in a receiver's filter, so receivers have to
        // include DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Byte counts go out as long extras; total is -1 when the server sends no length.
     */
    private void broadcastProgress(String fromUri, long progress, long total) {
        final Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        // Receivers must read these with getLongExtra; getIntExtra would return its default.
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PROGRESS_BYTES", progress);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        final Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH", toPath);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri) {
        final Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage) {
        final Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }
}
