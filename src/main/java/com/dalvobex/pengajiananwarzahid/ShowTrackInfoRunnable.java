package com.dalvobex.pengajiananwarzahid;

/**
 * Fills the podcast list's track info from a loaded track and opens dialog 2 in place of dialog 3.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Podcast11943 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowTrackInfoRunnable(Podcast11943 activity, AudioItem item, StreamMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed rather than dismissed, so the next showDialog(3) builds it anew.
        this.activity.removeDialog(3);
        // The fields are filled before showDialog(2) so the dialog shows this track. The flag is
        // set first because the dialog's listeners clear it.
        Podcast11943.fillTrackInfo(this.activity, this.item, this.metadata);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
