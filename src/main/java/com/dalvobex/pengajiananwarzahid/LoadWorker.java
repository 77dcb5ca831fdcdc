package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Asynchronous icon loader which processes the pending requests. Cached icons
 * are delivered from the cache, others are loaded from the provided context. 
 */
/*package*/final class LoadWorker implements Runnable {
    /*package*/final IconLoader loader;
    
    private LoadWorker(IconLoader parent) {
        this.loader = parent;
    }

    LoadWorker(IconLoader parent, byte marker) {
        this(parent);
    }
    
    /**
     * Takes pending requests one by one until the queue is empty.
     */
    @Override
    public final void run() {
        // Locking on the worker means only one run drains the queue at a time. pendingRequests
        // itself is not locked here.
        synchronized (this) {
            while (this.loader.pendingRequests.size() > 0) {
                // Requests are handled oldest first; taking from index 0 keeps FIFO order.
                LoadRequest request = (LoadRequest)this.loader.pendingRequests.remove(0);
                if (request != null) {
                    boolean contains = this.loader.cache.contains(request.iconIndex);
                    // contains and get are two separate lookups; the entry may be evicted in
                    // between, so a null here falls through to a resource load.
                    Drawable drawable = contains ? this.loader.cache.get(request.iconIndex) : null;
                    
                    // load from the resources unless the icon could be obtained from cache
                    if (!contains || drawable == null) {
                        Context context = null;
                        if (this.loader.contextRef != null) {
                            context = (Context)this.loader.contextRef.get();
                        }
                        TypedArray typedArray = null;
                        if (this.loader.typedArrayRef != null) {
                            typedArray = (TypedArray)this.loader.typedArrayRef.get();
                        }
                        
                        // refresh resources that are missing, if a context is known
                        if (typedArray == null) {
                            if (context != null) {
                                Resources resources = context.getResources();
                                // This recycles any stale array and obtains a fresh one from the
                                // current resources.
                                this.loader.reloadIcons(resources); 
                                if (this.loader.typedArrayRef != null) {
                                    typedArray = (TypedArray)this.loader.typedArrayRef.get();
                                }
                            }
                        }
                        
                        if (context != null && typedArray != null && request != null) {
                            // range validation
                            if (request.iconIndex >= 0 && request.iconIndex < 0x00FFFFFF) {
                                if (request.iconIndex < typedArray.length()) { 
                                    try {
                                        drawable = typedArray.getDrawable(request.iconIndex);
                                        if (drawable != null) {
                                            // The icon is cached before delivery, so the next
                                            // request for this index is served from the cache.
                                            this.loader.cache.put(request.iconIndex, drawable);
                                            // run the callback on the client thread through the handler
                                            this.loader.handler.post(new DeliverDrawableTask(this, request, drawable));
                                        }
                                    } catch (Resources.NotFoundException e) {
                                        // missing resources are skipped
                                    }   
                                }
                            }
                        }
                    } else {
                        // deliver the icon from the cache
                        this.loader.handler.post(new DeliverCachedTask(this, request));
                    }   
                }   // end if (request != null)
            }   // end while (this.loader.pendingRequests.size() > 0)
        }   // end synchronized (this)
    }   // end public final void run()
}   // end final class LoadWorker
