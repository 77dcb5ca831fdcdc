/*
 * Any dialog button clears Audio61883's showingTrackInfo, the same reset CancelListenerAlt does on
 * cancel; the button index is not read.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.DialogInterface;

final class ClickResetListenerAlt implements DialogInterface.OnClickListener {
    final Audio61883 player;

    ClickResetListenerAlt(Audio61883 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.player.showingTrackInfo = false;
    }
}
