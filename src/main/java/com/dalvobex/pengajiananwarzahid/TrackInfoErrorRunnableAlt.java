/*
 * Closes Audio61883's dialog 3 and shows a long toast with the unable_to_get_track_info message,
 * so no info dialog opens.
 */
package com.dalvobex.pengajiananwarzahid;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {
    final Audio61883 player;

    TrackInfoErrorRunnableAlt(Audio61883 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
