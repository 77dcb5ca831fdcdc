package com.dalvobex.pengajiananwarzahid;

/**
 * Applies a loaded track to the player and opens dialog 2 in place of dialog 3.
 */
final class TrackLoadRunnable implements Runnable {
    final Audio61883 player;
    final AudioItem item;
    final StreamMetadata mediaSource;

    TrackLoadRunnable(Audio61883 player, AudioItem item, StreamMetadata mediaSource) {
        this.player = player;
        this.item = item;
        this.mediaSource = mediaSource;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.setTrackInfo(this.item, this.mediaSource);
        this.player.scrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
