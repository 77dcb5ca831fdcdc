package com.dalvobex.pengajiananwarzahid;

/**
 * Listener of a map loaded from a file; passes every status change on to the app as a
 * STATUS_CHANGE broadcast of the service the loader receiver belongs to.
 */
final class LoadedCallback implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoadedCallback(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String itemName, CacheStatus status) {
        // The item name and status go out unchanged; the receiver's service must already be set
        // when a status changes.
        receiver.service.broadcastStatusChange(itemName, status);
    }
}
