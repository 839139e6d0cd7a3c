/*
 * Toggles the visibility of Audio58355's currentTimeView through the shared timeHidden flag, which
 * records whether the view is hidden now. Each call makes one flip and does not reschedule itself.
 */
package com.torvavel.templeprayers;

import android.view.View;

/**
 * Each run shows the time view when timeHidden is set and hides it otherwise, then flips that
 * flag, so repeated runs blink the view.
 */
final class Audio58355_BlinkRunnable implements Runnable {

    final Audio58355 activity;

    Audio58355_BlinkRunnable(Audio58355 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Does nothing until the time view exists, and the flag is not flipped either.
        if (this.activity.currentTimeView != null) {
            if (this.activity.timeHidden) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            Audio58355 target = this.activity;
            // toggled is the negation of timeHidden. Example: with timeHidden false the view is
            // hidden and true is stored, so the next run shows it again.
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
