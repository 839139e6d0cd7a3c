/*
 * Cancels the activity's track-info task when its progress dialog is cancelled. It then clears the
 * task and its pending item, so a new request starts from an empty state.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio58358 activity;

    ProgressCancelListener(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // Nothing to undo when no track info task exists.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.pendingTrackItem = null;
            this.activity.trackInfoTask = null;
            // removeDialog drops the dialog instance, so it is created again on its next
            // showDialog.
            this.activity.removeDialog(3);
        }
    }
}
