package com.dalvobex.pengajiananwarzahid;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 interrupts the pending track info task and clears it; with no pending task
 * nothing happens.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Podcast11943 activity;

    TrackInfoProgressCancelListener(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            // cancel(true) may interrupt the running worker. The references are cleared so a late
            // result has no item to attach to.
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.trackInfoItem = null;
            // Removed rather than dismissed, so the next showDialog(3) builds it anew.
            this.activity.removeDialog(3);
        }
    }
}
