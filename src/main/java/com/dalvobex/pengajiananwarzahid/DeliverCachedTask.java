package com.dalvobex.pengajiananwarzahid;

import android.graphics.drawable.Drawable;

/**
 * Runnable task for delivering a drawable from the cache.
 * 
 */
final class DeliverCachedTask implements Runnable {
    /*package*/final LoadWorker worker;
    /*package*/final LoadRequest request;
    
    /**
     * Initialize task with a request and calling interface. 
     *
     * @param loadWorker caller space
     * @param clientRequest request information
     */
    DeliverCachedTask(LoadWorker loadWorker, LoadRequest clientRequest) {
        this.worker = loadWorker;
        this.request = clientRequest;
    }

    /**
     * Pass the cached icon to the requester. The callback may be <code>null</code>,
     * and the icon may have left the cache meanwhile.
     */
    @Override
    public final void run() {
        DrawableCallback finalCallback = request.callback;
        if (finalCallback != null) {
            // The cache is read again at delivery time. If the entry was evicted since queueing,
            // nothing is delivered and the request stays unanswered.
            Drawable drawable = this.worker.loader.cache.get(request.iconIndex);
            if(drawable != null) {
                finalCallback.onDrawableLoaded(drawable);
            }   // end if (drawable != null)
        }   // end if (request.callback != null) 
    }   // end public final void run()
}   // end final class DeliverCachedTask
