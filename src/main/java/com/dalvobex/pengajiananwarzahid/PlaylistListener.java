package com.dalvobex.pengajiananwarzahid;

/**
 * Told by a {@link PlaylistAdapter} when it is given another playlist.
 */
public interface PlaylistListener {
    /**
     * Receives the playlist the adapter has just been given.
     */
    void onPlaylistChanged(Playlist playlist);
}
