package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player to the audio service and settles which playlist both use.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final Audio61883 player;

    PlayerServiceConnection(Audio61883 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        this.player.audioService = (AudioService)((ServiceBinder)binder).a();
        this.player.serviceBound = true;
        this.player.updatePlaybackControls();
        Audio61883 boundPlayer = this.player;
        Audio61883.access$4000();
        // A service that is already paused gets the paused-state handling straight away.
        if(this.player.audioService.t() == PlaybackState.Paused) {
            Audio61883.access$6800(this.player);
        }

        if(this.player.playlist != null && this.player.audioService != null) {
            final Playlist playlist = this.player.audioService.s();
            // Reuse the service's playlist if it has one, otherwise hand ours over
            if(playlist != null && playlist.c() != 0) {
                // The service's playlist replaces ours only when the comparison accepts it; the
                // adapter is then pointed at the same list.
                if(this.player.playlist.a(playlist)) {
                    this.player.playlist = playlist;
                    // Playback position resets to index 0 whichever playlist wins.
                    this.player.audioService.a(0);
                    AudioService audioService = this.player.audioService;
                    Audio61883 owner = this.player;
                    audioService.c(Audio61883.access$4800());
                    owner = this.player;
                    Audio61883.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.player.getListAdapter();
                    if(adapter != null) {
                        adapter.a(playlist);
                    }
                }
            } else {
                // An empty or absent service playlist is replaced by ours.
                this.player.audioService.a(this.player.playlist);
                this.player.audioService.a(0);
                AudioService audioService = this.player.audioService;
                Audio61883 owner = this.player;
                audioService.c(Audio61883.access$4800());
            }

            Audio61883 owner = this.player;
            Audio61883.access$4800();
            // Work deferred until the service was bound runs now.
            if(this.player.syncPending) {
                Audio61883.access$7600(this.player);
                Audio61883.access$7700(this.player);
            }
        }

        Audio61883.access$7100(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        // Only the flag is cleared; the service reference stays set.
        this.player.serviceBound = false;
    }
}
