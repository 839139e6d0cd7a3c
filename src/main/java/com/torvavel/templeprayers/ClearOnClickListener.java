/*
 * Clears the activity's showingTrackInfo flag when a button on the track info dialog is clicked,
 * so the dialog no longer counts as showing.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ClearOnClickListener implements DialogInterface.OnClickListener {
    final Audio58358 activity;

    ClearOnClickListener(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
