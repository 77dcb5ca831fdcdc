package com.dalvobex.pengajiananwarzahid;

/**
 * How a remote podcast episode is played by default: streamed, or downloaded first. The names are
 * the values of the DEFAULT_PLAY_MODE preference.
 */
public enum PlayerType {
    /**
     * Renaming breaks stored DEFAULT_PLAY_MODE values saved under the old name.
     */
    STREAM,
    DOWNLOAD
}
