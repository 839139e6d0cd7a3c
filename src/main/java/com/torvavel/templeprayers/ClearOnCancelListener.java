/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, so the
 * dialog is not treated as open afterwards.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ClearOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio58358 activity;

    ClearOnCancelListener(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
