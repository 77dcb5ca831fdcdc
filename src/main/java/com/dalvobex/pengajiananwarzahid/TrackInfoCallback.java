/*
 * When track info for the bound item arrives, closes dialog 3, clears the pending item and task,
 * fills Audio61879's info fields from the item and the info, resets scrollY to 0 and opens dialog
 * 2.
 */
package com.dalvobex.pengajiananwarzahid;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio61879 player;
    final AudioItem item;

    TrackInfoCallback(Audio61879 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
        this.player.infoTitle = this.item.getTitle();
        // A null info still opens the dialog, with artist, album and year left blank.
        if(info != null) {
            this.player.infoArtist = info.c();
            this.player.infoAlbum = info.d();
            this.player.infoYear = info.e();
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }

        this.player.infoShoutcast = "";
        this.player.infoDescription = this.item.getDescription();
        this.player.scrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.pendingTask = null;
        this.player.showDialog(2);
    }
}
