/*
 * Closes dialog 3 on Audio58358 and shows the unable_to_get_track_info string as a long toast; no
 * task or item field is cleared.
 */
package com.torvavel.templeprayers;

import android.widget.Toast;

final class ShowNoItemRunnable implements Runnable {
    final Audio58358 activity;

    ShowNoItemRunnable(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        // Only dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
