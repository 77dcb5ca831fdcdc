/*
 * When the attached dialog is cancelled, calls cancel(true) on Audio61883's pending task, nulls
 * the task and its item, and removes dialog 3; with no pending task nothing happens.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
    final Audio61883 player;

    CancelTaskListenerAlt(Audio61883 player) {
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
