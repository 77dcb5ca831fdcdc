package com.dalvobex.pengajiananwarzahid;

/**
 * Opens the podcast list's track info dialog with only the item's own title and description, all
 * lookup fields blank; used when the track's file could not be opened.
 */
final class TrackInfoFailedRunnable implements Runnable {
    final Podcast11943 activity;
    final AudioItem item;

    TrackInfoFailedRunnable(Podcast11943 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the task reference cleared, so the progress cancel listener
        // finds nothing left to cancel.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        // The lookup fields are blanked so values from an earlier track never show with this one.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // New content opens at the top of the dialog.
        this.activity.trackInfoScrollY = 0;
        // Flag must be true before dialog 2 is requested; the cancel and click listeners reset it.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
