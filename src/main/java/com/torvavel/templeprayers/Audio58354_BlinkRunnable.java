/*
 * Keeps the blink state in the activity's timeHidden field rather than in the runnable, so each
 * run and any other code reading that flag share one state.
 */
package com.torvavel.templeprayers;

import android.view.View;

/**
 * Each run shows the time view when timeHidden is set and hides it otherwise, then flips timeHidden, so
 * repeated runs make the view blink.
 */
final class Audio58354_BlinkRunnable implements Runnable {

    final Audio58354 activity;

    Audio58354_BlinkRunnable(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Does nothing until the time view exists, and timeHidden is not flipped either.
        if (this.activity.currentTimeView != null) {
            if (this.activity.timeHidden) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Same as timeHidden = !timeHidden; for example, with false the view is hidden and the
            // flag becomes true, so the next run shows it again.
            Audio58354 target = this.activity;
            boolean toggled;
            if (!this.activity.timeHidden) {
                toggled = true;
            } else {
                toggled = false;
            }

            target.timeHidden = toggled;
        }
    }
}
