package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manages a worker thread to deliver icons.
 * 
 */
public final class IconLoader {

    // handler of the client thread, used to post runnables when an icon was
    // received from the worker thread
    /*package*/final Handler handler;
    // runnable that loads the icons
    /*package*/final LoadWorker worker;
    // cache interface
    /*package*/final IconCache cache;
    // queued requests
    /*package*/final ArrayList pendingRequests;
    // weak reference to the context, so it can be garbage collected if the
    // creating activity decides to reinitialize its view
    /*package*/WeakReference contextRef;
    /*package*/WeakReference typedArrayRef;
    private int iconArrayId;
    
    // thread that executes the icon loading runnable
    /*package*/Thread workerThread;
    
    /**
     * Obtain a list of typed, drawable resources from the users context.
     * @param cacheIcons cache that manages icon caching
     * @param context applications context 
     */
    IconLoader(IconCache cacheIcons, Context context) {
        this.handler = new Handler();
        this.worker = new LoadWorker(this, (byte) 0);
        this.contextRef = null;
        this.typedArrayRef = null;
        this.iconArrayId = 0;
        this.cache = cacheIcons;
        this.pendingRequests = new ArrayList();
        this.workerThread = new Thread(this.worker);
        
        // The icon array id is fixed here, so both the constructor and reloadIcons read the same
        // resource array.
        this.iconArrayId = R.array.activity_000_icons;

        this.contextRef = new WeakReference(context);
        
        Resources resources = context.getResources();
        if (resources != null) {
            // The TypedArray is held only weakly, so it may be collected at any time; readers must
            // handle null and reload it.
            this.typedArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
        }   
    }
    
    /**
     * Recycles the typed array of icons, if it is still referenced.
     */
    public final void recycleIcons() {
        if (this.typedArrayRef != null) {
            TypedArray typedArray = (TypedArray)this.typedArrayRef.get();
            if (typedArray != null) {
                // After recycle the array must not be used again; reloadIcons obtains a new one
                // right after.
                typedArray.recycle();
            }
        }
    }
    
    /**
     * Recycle the current icons and obtain them again from the given resources.
     * @param resources Resources of the calling parent
     */
    public final void reloadIcons(Resources resources) {
        this.recycleIcons();
        if (resources != null) {
            // A null resources leaves the old, already recycled reference in place.
            this.typedArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
        }
    }
}   // end public final class IconLoader
