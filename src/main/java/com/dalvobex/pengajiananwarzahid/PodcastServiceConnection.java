package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the podcast list to the audio service and settles which playlist both use; the
 * Podcast11943 counterpart of AudioServiceConnection.
 */
final class PodcastServiceConnection implements ServiceConnection {
    final Podcast11943 activity;

    PodcastServiceConnection(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        // The binder is the app's ServiceBinder, so the cast holds only for the local AudioService
        // binding.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.audioServiceConnected = true;

        // Without an activity playlist the service keeps its own list. A service playing a
        // different, non-empty list is also left alone, and the activity keeps its own list.
        if (this.activity.playlist != null) {
            final Playlist serviceList = this.activity.audioService.getPlaylist();
            // An empty service list counts as none and is replaced.
            if (serviceList == null || serviceList.size() == 0) {
                // the service has no playlist yet, hand over the activity's one
                this.activity.audioService.setPlaylist(this.activity.playlist);
                // Player type 2 is the type that the receivers of this screen act on.
                this.activity.audioService.setPlayerType(2);
                this.activity.audioService.setAutoStart(true);
            } else if (this.activity.playlist.matches(serviceList)) {
                // The service already plays this list: the activity and its adapter use the
                // service's copy, which carries the current track and state.
                this.activity.playlist = serviceList;
                this.activity.audioService.setPlayerType(2);
                this.activity.audioService.setAutoStart(true);
                final PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            // Work deferred until the service was bound runs now.
            if (this.activity.needsListRestore) {
                this.activity.updateList(this.activity.getListView());
            }
        }

        // The "go to current track" item depends on the bound service.
        this.activity.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        // Only the flag is cleared; the service reference stays set.
        this.activity.audioServiceConnected = false;
    }
}
