/*
 * When the attached dialog is cancelled, calls cancel(true) on Audio61879's pending task, nulls
 * the task and its item, and removes dialog 3; with no pending task nothing happens.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio61879 player;

    CancelTaskListener(Audio61879 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if(this.player.pendingTask != null) {
            this.player.pendingTask.cancel(true);
            this.player.pendingTask = null;
            this.player.pendingItem = null;
            this.player.removeDialog(3);
        }
    }
}
