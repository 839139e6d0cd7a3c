/*
 * Handles cancelling the progress dialog shown while item info loads. It stops the running info
 * task, drops the item waiting for it, and removes dialog 3 so the activity rebuilds it when it is
 * next shown.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio58356 activity;

    CancelTaskListener(Audio58356 infoPage) {
        this.activity = infoPage;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // With no task running, a cancel does nothing, so repeated cancels are harmless.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.pendingInfoItem = null;
            this.activity.infoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
