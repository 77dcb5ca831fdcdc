/*
 * Clears Audio61879's showingTrackInfo when the attached dialog is cancelled, undoing the true set
 * by the track info callbacks.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio61879 player;

    CancelListener(Audio61879 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
