package com.dalvobex.pengajiananwarzahid;

/**
 * The media kind of an {@link AudioItem}, from the "asset", "remote" and "stream" entries of a
 * screen's track types array.
 */
public enum MediaSource {
    /** A file under the playlist's folder in the app's assets. */
    ASSET,
    /** An audio file at a URL: it can be streamed, downloaded and cached. */
    REMOTE,
    /** A live stream at a URL. */
    STREAM;

    /**
     * True for a live stream, which can only be streamed: it has no file to download or to set
     * as a sound.
     */
    public boolean isLive() {
        // Only STREAM is live; ASSET and REMOTE both give false, though only REMOTE has a file to
        // download.
        return (this == STREAM);
    }
}
