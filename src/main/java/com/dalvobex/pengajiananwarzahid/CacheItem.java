package com.dalvobex.pengajiananwarzahid;

/**
 * One entry of the cache map. The fields are written by AudioCacheMap only.
 */
final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    /**
     * A new entry starts as NONE, with progress 0 and not downloaded.
     */
    CacheStatus status = CacheStatus.NONE;
    /**
     * Saved playback position in ms.
     */
    int progress;
    /**
     * An entry without a file has an empty path, not null.
     */
    String filePath = "";
    boolean downloaded;

    /**
     * Shared entry standing for an unknown item; it is never stored or changed.
     */
    static CacheItem empty() {
        return EMPTY;
    }

    /**
     * The entry's status.
     */
    final CacheStatus c() {
        return status;
    }

    /**
     * Whether the entry's file was downloaded completely.
     */
    final boolean d() {
        return downloaded;
    }
}
