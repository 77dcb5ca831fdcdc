package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Icon cache backed by the Picasso LRU cache.
 * 
 */
public final class LruIconCache implements IconCache {
    // cache for application icons 
    private final LruCache lruCache;
    // weak reference to the context, so it can be garbage collected if the
    // creating activity decides to destroy its view
    private WeakReference contextRef = null;
    
    /**
     * Initialize the LRU image cache.
     * @param context to process
     */
    public LruIconCache(Context context) {
        // The LruCache is created from the context.
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }
    
    /**
     * Obtain a cached icon wrapped in a drawable, or <code>null</code>.
     */
    @Override
    public final Drawable get(int id) {
        // Keys are the decimal string of the id; for example, id 12 is stored under "12". This is
        // the same key as in put and contains.
        Bitmap bitmap = this.lruCache.get(Integer.toString(id));
        Context context = null;
        Resources resources = null;
        
        if (this.contextRef != null) {
            context = (Context)this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }   
        }
        
        Drawable drawable = null;
        // Returns null once the context has been collected, even when the bitmap is cached, so
        // callers fall back to loading from resources.
        if ((bitmap != null) && (resources != null)) {
            drawable = new BitmapDrawable(resources, bitmap);
        }
        
        return drawable;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void put(int id, Drawable value) {
        Bitmap bitmap = null;
        // drawable must be converted to a bitmap
        if (value instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)value;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            // the intrinsic size may be unknown, use at least one pixel
            int w = value.getIntrinsicWidth();
            w = (w > 0) ? w : 1;
            int h = value.getIntrinsicHeight();
            h = (h > 0) ? h : 1;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must be set before draw, or the drawable paints into an empty area.
            value.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            value.draw(canvas);
        }
        
        if (bitmap != null) {
            // This overwrites any earlier bitmap for the same id.
            this.lruCache.set(Integer.toString(id), bitmap);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean contains(int id) {
        return this.lruCache.get(Integer.toString(id)) != null;
    }
}   // end public final class LruIconCache
