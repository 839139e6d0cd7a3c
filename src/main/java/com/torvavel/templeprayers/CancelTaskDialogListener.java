package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Audio58357 activity;

    CancelTaskDialogListener(Audio58357 audio58357) {
        this.activity = audio58357;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // Nothing to undo when no track info task exists.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.refreshPlayerState();
            this.activity.releaseInfoTask();
            // removeDialog drops the dialog instance, so it is created again on its next
            // showDialog.
            this.activity.removeDialog(3);
        }
    }
}
