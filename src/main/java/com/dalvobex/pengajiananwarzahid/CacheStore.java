package com.dalvobex.pengajiananwarzahid;

/**
 * Per-item cache data, keyed by the item's URI: status, saved playback position ("progress", in
 * ms), path of the downloaded file and whether the download is complete. Setters create a missing
 * entry; getters of an unknown item return defaults.
 */
interface CacheStore {
    /**
     * Only tells whether an entry exists; isCached also needs the download to be complete.
     */
    boolean containsItem(String itemName);

    CacheItem getCacheItem(String itemName);

    String getCacheDirPath();

    void setListener(CacheListener listener);

    /**
     * True when the entry exists and its file was downloaded completely; the disk is not checked.
     */
    boolean isCached(String itemName);

    /**
     * Progress and status are set together in one call.
     */
    void setItemStatus(String itemName, int progress, CacheStatus status);

    void setStatus(String itemName, CacheStatus status);

    void setProgress(String itemName, int progress);

    void setFilePath(String itemName, String fileName);

    void setDownloaded(String itemName, boolean downloaded);

    String getDisplayName(String item);

    String getFilePath(String itemName);

    /**
     * In ms, like the progress passed to the setters.
     */
    int getProgress(String itemName);

    CacheStatus getStatus(String itemName);

    /**
     * Path in the cache directory where the item's download is stored; the same item always gets
     * the same path.
     */
    String createFilePath(String itempath);
}
