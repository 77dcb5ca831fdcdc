package com.dalvobex.pengajiananwarzahid;

/**
 * Fills the podcast screen's track info fields from the tags a task read and opens dialog 2,
 * replacing dialog 3.
 */
final class MetadataTaskListener implements TrackInfoListener {
    final Podcast11943 activity;
    final AudioItem item;

    MetadataTaskListener(Podcast11943 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        // Removed, not just dismissed, so the activity does not keep dialog 3 to show again.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        // The title always comes from the item, not from the tags, even when tags were read.
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (info != null) {
            this.activity.trackInfoArtist = info.c();
            this.activity.trackInfoAlbum = info.d();
            this.activity.trackInfoYear = info.e();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Tags carry no Shoutcast status, so this field is always cleared here.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // New content opens at the top of the dialog.
        this.activity.trackInfoScrollY = 0;
        // Set before showDialog so the flag is already true when the dialog is built.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
