package com.dalvobex.pengajiananwarzahid;

/**
 * Opens the track info dialog with only the item's title and genre, all lookup fields blank.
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
        Audio61883.access$5000(this.player);
        Audio61883.access$5300(this.player);
        this.player.infoTitle = this.item.c();
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoShoutcast = "";
        this.player.infoGenre = this.item.d();
        Audio61883.access$4600(this.player);
        // Flag must be true before dialog 2 is requested; the cancel and click listeners reset it.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
