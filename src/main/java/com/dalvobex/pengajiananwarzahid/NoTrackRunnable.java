/*
 * Closes the podcast screen's dialog 3 and shows a long toast saying the track info could not be
 * got.
 */
package com.dalvobex.pengajiananwarzahid;

import android.widget.Toast;

final class NoTrackRunnable implements Runnable {
    final Podcast11943 activity;

    NoTrackRunnable(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Removing, not just dismissing, makes a later showDialog(3) build the dialog afresh.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
