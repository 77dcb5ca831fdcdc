/*
 * Binds Audio61883 to the cache service: on connect it stores the service from the binder, marks
 * it bound and asks it for the cache file; on loss it clears the flag and calls
 * onCacheServiceLost.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio61883 player;

    CacheServiceConnection2(Audio61883 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        this.player.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.player.cacheServiceBound = true;
        this.player.cacheService.requestFile("Audio61883_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        this.player.cacheServiceBound = false;
        this.player.onCacheServiceLost();
    }
}
