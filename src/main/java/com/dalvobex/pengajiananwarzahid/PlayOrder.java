package com.dalvobex.pengajiananwarzahid;

/**
 * Order in which {@link Playlist#advance(TrackAdvanceReason)} and {@link Playlist#previous()}
 * walk the list. Stored by name under the preference key "PLAYLIST_MODE".
 */
public enum PlayOrder {
    /**
     * Renaming a constant breaks reading a saved PLAYLIST_MODE value.
     */
    SEQUENTIAL,
    SHUFFLE
}
