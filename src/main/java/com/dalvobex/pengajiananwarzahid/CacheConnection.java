package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service, loads the podcast's cache file and shows the
 * shown track's cache status and saved position.
 */
final class CacheConnection implements ServiceConnection {
    final Podcast11943_Episode episode;

    CacheConnection(Podcast11943_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        // The cast throws ClassCastException for any binder that is not a ServiceBinder.
        this.episode.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.episode.cacheBound = true;
        // The same file the list screen loads and this screen saves in onStop.
        this.episode.audioCacheService.requestFile("Podcast11943_cache.dat");
        // Status and progress are only read when a track is chosen; -1 means none is.
        if (this.episode.trackIndex != -1) {
            this.episode.refreshStatus(this.episode.getCurrentUri());
            this.episode.refreshProgress(this.episode.getCurrentUri());
        }
        // Runs in both cases, so the menu reflects the now-bound service.
        this.episode.updateMenuItems();
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        // Called only when the connection is lost, not on unbind; audioCacheService keeps its old
        // value.
        this.episode.cacheBound = false;
    }
}
