package com.dalvobex.pengajiananwarzahid;

import android.content.DialogInterface;

/**
 * Clears the podcast list's track info flag when dialog 2 is dismissed by cancel.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast11943 activity;

    TrackInfoCancelListener(Podcast11943 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling by the back key and pressing the button both clear the flag, so either way of
        // closing ends the track info state.
        this.activity.showingTrackInfo = false;
    }
}
