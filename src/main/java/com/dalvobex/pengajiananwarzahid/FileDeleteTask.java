/*
 * Deletes file paths on an AsyncTask worker thread, then passes one success flag to DeleteCallback
 * on the main thread unless the task was cancelled first.
 */
package com.dalvobex.pengajiananwarzahid;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files on a background thread and tells the callback whether all of them went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        boolean deleted = true;
        // A failed delete doesn't stop the loop, so every path is tried; with no paths the result
        // stays true.
        for (String path : paths) {
            if (!new File(path).delete()) {
                deleted = false;
            }
        }
        return Boolean.valueOf(deleted);
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        // A cancelled task skips the callback, so the cache entry keeps its downloaded state.
        if (!isCancelled()) {
            callback.onDeleteFinished(deleted.booleanValue());
        }
    }
}
