package com.torvavel.templeprayers;

import android.view.View;

final class CursorBlinkRunnable implements Runnable {
    final Audio58358 activity;

    CursorBlinkRunnable(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // Each run flips visibility once. View.INVISIBLE keeps the view's layout
            // space so nearby views do not shift.
            if (this.activity.timeHidden) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.timeHidden = !this.activity.timeHidden;
        }
    }
}
