package com.dalvobex.pengajiananwarzahid;

/**
 * How a screen builds its playlist: AUTOMATIC for the track lists, MANUAL for the podcast list,
 * whose episodes open a detail screen. The mode is kept with the built {@link Playlist}.
 */
public enum PlaylistBuildMode {
    /**
     * The default mode of a new PlaylistBuilder.
     */
    AUTOMATIC,
    MANUAL
}
