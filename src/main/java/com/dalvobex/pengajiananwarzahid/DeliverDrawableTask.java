package com.dalvobex.pengajiananwarzahid;

import android.graphics.drawable.Drawable;

/**
 * Notifies the client callback about its newly loaded drawable.
 * 
 */
final class DeliverDrawableTask implements Runnable {
    /*package*/final LoadWorker worker;
    /*package*/final LoadRequest request;
    /*package*/final Drawable drawable;
    
    /**
     * Initialize task with the loaded drawable.
     *
     * @param loadWorker worker that loaded the icon
     * @param clientRequest request context
     * @param icon icon loaded from loader
     */
    DeliverDrawableTask(LoadWorker loadWorker, LoadRequest clientRequest, Drawable icon) {
        this.worker = loadWorker;
        this.request = clientRequest;
        this.drawable = icon;
    }

    /**
     * Pass the loaded icon to the requester, if it has a callback.
     */
    @Override
    public final void run() {
        // The callback is read when the task runs, so a callback changed after queueing is the one
        // that gets called.
        DrawableCallback finalCallback = request.callback;
        if (finalCallback != null) {
            finalCallback.onDrawableLoaded(this.drawable);
        }   // end if (request.callback != null)
    }   // end public final void run()
}   // end final class DeliverDrawableTask
