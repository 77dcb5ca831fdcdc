package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service.
 * 
 *
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio61879 audio;
    /**
     * Initializes the connection to the parent.
     * @param outer
     */
    CacheServiceConnection(Audio61879 outer) {
        this.audio = outer;
    }
    
    /**
     * Caches the service returned by the bound connection.
     */
    public final void onServiceConnected(ComponentName cName, IBinder runningService) {
        final ServiceBinder myBinder = (ServiceBinder)runningService;
        audio.cacheService = (AudioCacheService)myBinder.getService();
        audio.cacheServiceBound = true;
        
        // The cache file name is fixed, so every connection reuses the same file.
        audio.cacheService.requestFile("Audio61879_cache.dat");
    }

    /**
     * Unbinds the context.
     * @param cName component name
     */
    public final void onServiceDisconnected(ComponentName cName) {            
        audio.cacheServiceBound = false;
        audio.onCacheServiceLost();
    }
}
