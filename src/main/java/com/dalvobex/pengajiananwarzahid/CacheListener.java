package com.dalvobex.pengajiananwarzahid;

/**
 * Told by a cache map whenever the status of one of its entries changes.
 */
interface CacheListener {
    /**
     * status is the new value; itemName is the key in the cache map.
     */
    void onStatusChanged(String itemName, CacheStatus status);
}
