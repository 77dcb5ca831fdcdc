package com.dalvobex.pengajiananwarzahid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The main service connection binds the playback service to the 
 * activity.
 * 
 *
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio61879 audio;

    /**
     * Initializes the connection to the parent.
     * @param outer
     */
    AudioServiceConnection(Audio61879 outer) {
        this.audio = outer;
    }
    
    /**
     * Stores the connected service and synchronizes its playlist with the
     * playlist of the activity.
     */
    public final void onServiceConnected(ComponentName className, IBinder runningService) {
        final ServiceBinder myBinder = (ServiceBinder)runningService;
        // The binder is assumed to be a ServiceBinder for an AudioService; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService)myBinder.getService();
        audio.serviceBound = true;
        audio.onServiceBound();
        Audio61879.syncState();
        
        final PlaybackState serviceState = audio.audioService.getState();
        if (serviceState == PlaybackState.Paused) {
        	audio.saveState();
        }
        
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist serviceList = audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's one, starting
            // from position 0.
            if (serviceList == null || serviceList.size() == 0) {
            	// the service has no playlist yet, hand over the activity's one
            	audio.audioService.setPlaylist(audio.playlist);
            	audio.audioService.setPosition(0);
            	audio.audioService.setPlaybackMode(Audio61879.getPlaybackMode());
            } else {
            	// When both lists exist and differ, the service's list wins, and the activity and
            	// its adapter adopt it.
            	if (audio.playlist.differsFrom(serviceList)) {
                    audio.playlist = serviceList;
                    audio.audioService.setPosition(0);
                    audio.audioService.setPlaybackMode(Audio61879.getPlaybackMode());
                    Audio61879.getPlaybackMode();
                	final PlaylistAdapter viewAdapter = (PlaylistAdapter)audio.getListAdapter();
                	if (viewAdapter != null) {
                		viewAdapter.setPlaylist(serviceList);
                	}
                }
            }

            Audio61879.getPlaybackMode();
            // Views are bound only after they exist; otherwise binding is left to later view
            // setup.
            if (audio.viewsReady) {
                audio.bindPlaylistView();
                audio.bindInfoView();
            }
        }
        
        audio.updateViews();
    }   // end public final void onServiceConnected(ComponentName className, IBinder runningService)

    /**
     * Unbinds the context.
     */
    public final void onServiceDisconnected(ComponentName className) {            
        // audioService is not cleared here, so checks against it may still see the old service.
        audio.serviceBound = false;
    }
}
