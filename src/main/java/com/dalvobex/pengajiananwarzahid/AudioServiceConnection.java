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
        audio.updatePlaybackControls();
        
        final PlaybackState serviceState = audio.audioService.getPlaybackState();
        if (serviceState == PlaybackState.Paused) {
        	audio.stopProgressTicker();
        }
        
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist serviceList = audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's one.
            if (serviceList == null || serviceList.size() == 0) {
            	// the service has no playlist yet, hand over the activity's one
            	audio.audioService.setPlaylist(audio.playlist);
            	audio.audioService.setPlayerType(0);
            	audio.audioService.setAutoStart(Audio61879.getPlaybackMode());
            } else {
            	// When the service holds another copy of this playlist, its copy (with its current
            	// track) wins, and the activity and its adapter adopt it.
            	if (audio.playlist.differsFrom(serviceList)) {
                    audio.playlist = serviceList;
                    audio.audioService.setPlayerType(0);
                    audio.audioService.setAutoStart(Audio61879.getPlaybackMode());
                	final PlaylistAdapter viewAdapter = (PlaylistAdapter)audio.getListAdapter();
                	if (viewAdapter != null) {
                		viewAdapter.setPlaylist(serviceList);
                	}
                }
            }

            // Views are bound only after they exist; otherwise binding is left to later view
            // setup.
            if (audio.viewsReady) {
                audio.populateList(audio.getListView());
                audio.updateModeIcons();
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
