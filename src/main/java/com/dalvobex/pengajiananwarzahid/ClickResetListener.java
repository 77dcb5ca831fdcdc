/*
 * Any dialog button clears Audio61879's showingTrackInfo, the same reset CancelListener does on
 * cancel; the button index is not read.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
    final Audio61879 player;

    ClickResetListener(Audio61879 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.player.showingTrackInfo = false;
    }
}
