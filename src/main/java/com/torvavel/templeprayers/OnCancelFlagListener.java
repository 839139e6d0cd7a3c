/*
 * Clears the activity's showingTrackInfo flag when a dialog it is attached to is cancelled, and
 * does nothing else.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class OnCancelFlagListener implements DialogInterface.OnCancelListener {

    final Audio58354 activity;

    OnCancelFlagListener(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
