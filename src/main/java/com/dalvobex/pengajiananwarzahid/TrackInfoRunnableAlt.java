/*
 * No lookup result is involved: it removes dialog 3, clears Audio61883's pending item and task,
 * fills the info fields and resets scrollY to 0, so showingTrackInfo is already true when
 * showDialog(2) is called.
 */
package com.dalvobex.pengajiananwarzahid;

/**
 * Opens the track info dialog with only the item's title and description, all lookup fields
 * blank.
 */
final class TrackInfoRunnableAlt implements Runnable {
    final Audio61883 player;
    final AudioItem item;

    TrackInfoRunnableAlt(Audio61883 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
        this.player.pendingTask = null;
        this.player.infoTitle = this.item.getTitle();
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoShoutcast = "";
        this.player.infoDescription = this.item.getDescription();
        this.player.scrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
