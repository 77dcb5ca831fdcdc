package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and refreshes the player views once it is
 * connected.
 */
final class PlayerConnection implements ServiceConnection {
    final Podcast11943_Episode episode;

    PlayerConnection(Podcast11943_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName service, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // fails these casts.
        this.episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.episode.serviceBound = true;
        // A service that is already paused sets the time label blinking.
        if (this.episode.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.episode.stopTimer();
        }
        // Runs on every connection, also a reconnection after onServiceDisconnected.
        this.episode.updatePlaybackView();
        this.episode.updateGoToTrackItem();
    }

    @Override
    public final void onServiceDisconnected(ComponentName service) {
        // Only the flag is cleared; the service reference stays set.
        this.episode.serviceBound = false;
    }
}
