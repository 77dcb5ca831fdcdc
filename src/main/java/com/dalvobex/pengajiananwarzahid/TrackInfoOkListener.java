package com.dalvobex.pengajiananwarzahid;

import android.content.DialogInterface;

/**
 * Clears the podcast list's track info flag when the dialog's button is pressed.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Podcast11943 activity;

    TrackInfoOkListener(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // This matches TrackInfoCancelListener, so the flag ends false whether dialog 2 is
        // cancelled or closed with its button.
        this.activity.showingTrackInfo = false;
    }
}
