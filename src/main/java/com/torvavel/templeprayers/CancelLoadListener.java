package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {

    final Audio58354 activity;

    CancelLoadListener(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing happens here, and dialog 3 is not removed by this listener.
        if (this.activity.currentTask != null) {
            // Passing true lets a running worker thread be interrupted.
            this.activity.currentTask.cancel(true);
            Audio58354.resetTrackInfoState(this.activity);
            Audio58354.hideLoadingDialog(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
