/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, so the flag
 * matches what is on screen.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio58356 activity;

    ResetOnCancelListener(Audio58356 infoPage) {
        this.activity = infoPage;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
