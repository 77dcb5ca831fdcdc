package com.dalvobex.pengajiananwarzahid;

/**
 * Applies the result of deleting an item's downloaded file to the cache and tells the app: DELETED
 * on success, ERROR with a message otherwise.
 */
final class DeleteCallback {
    final AudioCacheService service;
    final String itemName;
    final String filePath;

    DeleteCallback(AudioCacheService service, String itemName, String filePath) {
        this.service = service;
        this.itemName = itemName;
        this.filePath = filePath;
    }

    /**
     * Runs on the main thread. Goes through the service's own setters, which do nothing once the
     * service is destroyed.
     */
    final void onDeleteFinished(boolean deleted) {
        if (deleted) {
            // downloaded is cleared before the status is set, so isCached is already false when
            // listeners hear READY.
            service.setDownloaded(itemName, false);
            service.setStatus(itemName, CacheStatus.READY);
            service.broadcastDeleted(itemName, filePath);
        } else {
            // The entry is left unchanged; the file may still be on disk.
            service.broadcastErrorMessage(itemName, "Could not delete " + filePath);
        }
    }
}
