/*
 * Clears the activity's showingTrackInfo flag when a track info dialog button is clicked, so the
 * flag matches what is on screen.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
    final Audio58356 activity;

    ResetOnClickListener(Audio58356 infoPage) {
        this.activity = infoPage;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
