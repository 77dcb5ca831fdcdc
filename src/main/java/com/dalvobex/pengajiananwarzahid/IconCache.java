package com.dalvobex.pengajiananwarzahid;

import android.graphics.drawable.Drawable;

/**
 * Cache for icons, keyed by their index.
 *
 */
public interface IconCache {
    /**
     * Obtain an icon from the cache.
     * @param id of requested icon
     * @return value if found or <code>null</code> otherwise
     */
    Drawable get(int id);
    /**            
     * Store an icon in the cache.
     * @param id to use for the icon
     * @param value icon drawable
     */
    void put(int id, Drawable value);
    /**
     * Check if a matching icon is in the cache.
     * @param id to search for
     * @return <code>true</code> if icon exists, otherwise
     *         <code>false</code>
     */
    boolean contains(int id);
}   // end public interface IconCache
