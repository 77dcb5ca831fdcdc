package com.dalvobex.pengajiananwarzahid;

/**
 * Listener of the map the cache service creates itself; passes every status change on to the app
 * as a STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String itemName, CacheStatus status) {
        // Every change becomes exactly one broadcast; nothing is filtered or batched here.
        service.broadcastStatusChange(itemName, status);
    }
}
