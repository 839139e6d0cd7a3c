/*
 * Takes the same steps as ShowNoItemRunnable, but on Audio58354: dialog 3 is removed, then the
 * long toast is shown, and no activity field changes.
 */
package com.torvavel.templeprayers;

import android.widget.Toast;

/**
 * Closes the loading dialog and reports that track info could not be fetched.
 */
final class ShowNoItemTask implements Runnable {
    final Audio58354 activity;

    ShowNoItemTask(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
