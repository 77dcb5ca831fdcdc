package com.dalvobex.pengajiananwarzahid;

/**
 * Applies a loaded track to the player, opens dialog 2 in place of dialog 3, then passes on the
 * item's key.
 */
final class TrackLoadRunnable implements Runnable {
    final Audio61883 player;
    final AudioItem item;
    final MediaSource mediaSource;

    TrackLoadRunnable(Audio61883 player, AudioItem item, MediaSource mediaSource) {
        this.player = player;
        this.item = item;
        this.mediaSource = mediaSource;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio61883.access$3200(this.player, this.item, this.mediaSource);
        Audio61883.access$4600(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        // Runs after the dialog is shown, so the key is handled with the track info already on
        // screen.
        Audio61883.access$4100(this.player, this.item.b());
    }
}
