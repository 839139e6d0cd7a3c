/*
 * Clears the activity's showingTrackInfo flag on any click in a dialog it is attached to,
 * whichever button was pressed.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class OnClickFlagListener implements DialogInterface.OnClickListener {

    final Audio58354 activity;

    OnClickFlagListener(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
