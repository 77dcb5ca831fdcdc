/*
 * Wires Audio61883 to the audio service on bind: it stores the service, refreshes the controls,
 * makes the screen and the service share one playlist, and ends by refreshing the views. When the
 * service already has a non-empty playlist, the screen adopts it; otherwise the screen's playlist
 * is given to the service, with player type 0 and the autoStart setting sent in both cases.
 * Disconnecting only clears serviceBound, and audioService stays set.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio61883 player;

    PlayerServiceConnection(Audio61883 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.player.serviceBound = true;
        this.player.updatePlaybackControls();
        if(this.player.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.player.stopProgressTicker();
        }

        if(this.player.playlist != null && this.player.audioService != null) {
            final Playlist playlist = this.player.audioService.getPlaylist();
            // Reuse the service's playlist if it has one, otherwise hand ours over
            if(playlist != null && playlist.size() != 0) {
                // The list is replaced only when differsFrom reports a difference, so an unchanged
                // list keeps its adapter contents.
                if(this.player.playlist.differsFrom(playlist)) {
                    this.player.playlist = playlist;
                    // The service is told that the audio list (player type 0) plays.
                    this.player.audioService.setPlayerType(0);
                    this.player.audioService.setAutoStart(Audio61883.autoStart);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.player.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.setPlayerType(0);
                this.player.audioService.setAutoStart(Audio61883.autoStart);
            }

            // syncPending rebuilds the list and the mode icons now that the playlist choice is
            // settled.
            if(this.player.syncPending) {
                this.player.populateList(this.player.getListView());
                this.player.updateModeIcons();
            }
        }

        this.player.updateViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        this.player.serviceBound = false;
    }
}
