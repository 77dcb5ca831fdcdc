package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the podcast list to the cache service, loads the podcast's cache file and hands the
 * service to the list adapter.
 */
final class AudioCacheConnection implements ServiceConnection {
    final Podcast11943 activity;

    AudioCacheConnection(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService; any other binder throws
        // ClassCastException here.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // Set before requestFile and the adapter hand-over, so code reached from them already sees
        // the service as bound.
        this.activity.audioCacheBound = true;
        // The receiver waits for LOADED of exactly this name before refreshing the statuses.
        this.activity.audioCacheService.requestFile("Podcast11943_cache.dat");
        // Without an adapter yet, updateList passes the service on when it creates one.
        final PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCacheService(this.activity.audioCacheService);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        // Only the flag is cleared; audioCacheService keeps the old reference.
        this.activity.audioCacheBound = false;
    }
}
