/*
 * Runs off the UI thread through AsyncTask: doInBackground walks the player's playlist against the
 * cache service and returns a boxed boolean, and onPostExecute, on the UI thread, redraws the list
 * only when that value is true. All input and output goes through the Audio61879 held in player,
 * which must be set before execute because doInBackground dereferences it with no null check. Both
 * loops check the download flags in the same way, but only the loop used with a bound audio
 * service also rewrites play statuses. Cancelling stops either loop at the next item.
 */
package com.dalvobex.pengajiananwarzahid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each cached playlist entry's download flag and play status in line
 * with the storage state and the service's playback.
 */
final class CacheRefreshTask extends AsyncTask {
    /**
     * Source of the playlist, cacheService, audioService and isCached that the pass reads; the
     * class has no constructor taking it, so whoever creates the task must assign it.
     */
    Audio61879 player;

    // Brings the cache entries' download flags and play states in line with playback; the result tells whether any changed.
    @Override
    protected final Object doInBackground(Object... params) {
        // Set whenever a flag or status is written, so the list is not redrawn when the pass
        // changed nothing; a download request alone leaves it false.
        boolean update = false;

        // With no playlist or no cache service the pass does nothing and returns false.
        if(this.player.playlist != null && this.player.cacheService != null) {
            // Both flags are read once, before either loop, so the whole pass uses the same
            // values.
            boolean useWifi = NetworkUtil.a();
            boolean isMobile = NetworkUtil.isAvailable();

            int count;
            String key;

            if(this.player.audioService != null) {
                // playing is true only when the service holds the same playlist as this screen; in
                // that case current is the service's item, otherwise the item from AudioItem.a()
                // is what isSameAs compares against.
                boolean playing = this.player.playlist.matches(this.player.audioService.getPlaylist());
                AudioItem current = playing ? this.player.audioService.getCurrentItem() : AudioItem.a();
                count = this.player.playlist.size();

                // isCancelled is checked before each item, so a cancel takes effect between items.
                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if(item != null) {
                        key = item.getUri();
                        boolean isMatch = item.isSameAs(current);
                        // Only entries the cache service already holds get their flag and status
                        // reconciled, while the playback step further down runs for every item.
                        if(this.player.cacheService.containsItem(key)) {
                            CacheItem cacheItem = this.player.cacheService.getCacheItem(key);
                            // A downloaded entry keeps its flag only when the storage is readable
                            // and its file is still there; otherwise the flag is cleared.
                            if(cacheItem.d()) {
                                // Example: when the first flag is false, isCached is never called
                                // and every downloaded entry loses its flag.
                                boolean isValid = false;
                                if(useWifi && this.player.isCached(key)) {
                                    isValid = true;
                                }

                                if(!isValid) {
                                    this.player.cacheService.setDownloaded(key, false);
                                    update = true;
                                }
                            }

                            CacheStatus status = cacheItem.c();
                            // With writable storage a queued entry is downloaded again if the
                            // item is downloadable and not a live stream.
                            if(isMobile && status == CacheStatus.QUEUED) {
                                if(item.isDownloadable()) {
                                    if(!item.getSource().isLive()) {
                                        this.player.cacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // Example: item 2 marked PLAYING while the service plays item 5
                                // becomes STOPPED here, and item 5 is marked in the step below.
                                if(!playing || !isMatch) {
                                    this.player.cacheService.setStatus(key, CacheStatus.STOPPED);
                                    update = true;
                                }
                            }
                        }

                        // For the item the service is on, isPlaying is checked before isPaused; if
                        // the service is neither playing nor paused, that entry keeps its status.
                        if(playing && isMatch) {
                            if(this.player.audioService.isPlaying()) {
                                if(this.player.audioService.isPlayingStream()) {
                                    this.player.cacheService.setStatus(key, CacheStatus.STREAMING);
                                    update = true;
                                } else {
                                    this.player.cacheService.setStatus(key, CacheStatus.PLAYING);
                                    update = true;
                                }
                            } else if(this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(key, CacheStatus.PAUSED);
                                update = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the download flags are checked, and play statuses
                // stay untouched.
                count = this.player.playlist.size();
                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if(item != null) {
                        key = item.getUri();
                        if(this.player.cacheService.containsItem(key)) {
                            CacheItem cacheItem = this.player.cacheService.getCacheItem(key);
                            if(cacheItem.d()) {
                                boolean valid = false;
                                if(useWifi && this.player.isCached(key)) {
                                    valid = true;
                                }

                                if(!valid) {
                                    this.player.cacheService.setDownloaded(key, false);
                                    update = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return update;
    }

    /**
     * Nothing is undone on cancel: flags and statuses already written to the cache service stay.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object response) {
        Boolean update = (Boolean)response;
        if(!this.isCancelled() && update) {
            // The cast requires the player's list adapter to be a BaseAdapter;
            // notifyDataSetChanged redraws the rows with the new flags and statuses.
            BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
