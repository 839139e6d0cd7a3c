/*
 * Works like TrackInfoProgressCancelListener, but for Audio58354: cancelling the loading dialog
 * cancels currentTask, clears trackInfoItem and currentTask, and removes dialog 3.
 * TrackInfoCallbackHelper nulls currentTask once metadata arrives, so a cancel after that point
 * does nothing.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class TrackLoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio58354 activity;

    TrackLoadCancelListener(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing happens here, and dialog 3 is not removed by this listener.
        if (this.activity.currentTask != null) {
            // Passing true lets a running worker thread be interrupted.
            this.activity.currentTask.cancel(true);
            this.activity.trackInfoItem = null;
            this.activity.currentTask = null;
            this.activity.removeDialog(3);
        }
    }
}
