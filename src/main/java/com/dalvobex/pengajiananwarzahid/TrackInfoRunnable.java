package com.dalvobex.pengajiananwarzahid;

/**
 * Opens the track info dialog with only the item's own title and genre, all lookup fields blank.
 */
final class TrackInfoRunnable implements Runnable {
    final Audio61879 player;
    final AudioItem item;

    TrackInfoRunnable(Audio61879 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio61879.access$5000(this.player);
        Audio61879.access$5300(this.player);
        this.player.infoTitle = this.item.c();
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoShoutcast = "";
        this.player.infoGenre = this.item.d();
        Audio61879.access$4600(this.player);
        // Flag must be true before dialog 2 is requested; the cancel and click listeners reset it.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
