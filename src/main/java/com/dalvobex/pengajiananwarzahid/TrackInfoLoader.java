/*
 * Reads the activity's playlist, cache service and audio service fields once on the worker thread,
 * then walks every playlist item and writes corrections back through the cache service. It stops
 * early when cancelled and returns false at once if the playlist or cache is missing. Its result
 * says whether anything was written, and onPostExecute then refreshes the list adapter on the UI
 * thread.
 */
package com.dalvobex.pengajiananwarzahid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass of the podcast list that brings each cached episode's download flag and play status in line
 * with its file and the service's playback; the twin of CacheRefreshTask.
 */
final class TrackInfoLoader extends AsyncTask<Void, Void, Boolean> {
    final Podcast11943 activity;

    TrackInfoLoader(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean update = false;
        Playlist playlist = this.activity.playlist;
        AudioCacheService cache = this.activity.audioCacheService;
        AudioService service = this.activity.audioService;
        if (playlist == null || cache == null) {
            return Boolean.FALSE;
        }
        // playing holds only when the service is bound and holds this screen's playlist; otherwise
        // no item of the list can match, so every PLAYING or STREAMING entry below is reset to
        // STOPPED.
        boolean playing = service != null && playlist.matches(service.getPlaylist());
        AudioItem current = playing ? service.getCurrentItem() : AudioItem.a();
        for (int i = 0; i < playlist.size() && !this.isCancelled(); ++i) {
            AudioItem item = playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String key = item.getUri();
            boolean isMatch = item.isSameAs(current);
            if (cache.containsItem(key)) {
                CacheItem cacheItem = cache.getCacheItem(key);
                // A downloaded entry keeps its flag only while its file is still there.
                if (cacheItem.d() && !Podcast11943.isCachedFilePresent(this.activity, key)) {
                    cache.setDownloaded(key, false);
                    update = true;
                }
                CacheStatus status = cacheItem.c();
                // An entry left marked as playing is stopped when the service plays another
                // playlist or another item.
                if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!playing || !isMatch)) {
                    cache.setStatus(key, CacheStatus.STOPPED);
                    update = true;
                }
            }
            if (playing && isMatch) {
                if (service.isPlaying()) {
                    // update is set even when the status was already this value, so the list
                    // refreshes on every pass while the service plays an item of it.
                    cache.setStatus(key, service.isPlayingStream() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                    update = true;
                } else if (service.isPaused()) {
                    cache.setStatus(key, CacheStatus.PAUSED);
                    update = true;
                }
            }
        }
        return Boolean.valueOf(update);
    }

    @Override
    protected final void onPostExecute(Boolean update) {
        // A cancelled pass or one that wrote nothing leaves the list as it is, and a missing
        // adapter is skipped.
        if (!this.isCancelled() && update) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
