package com.torvavel.templeprayers;

import android.view.View;

final class CursorBlinkRunnable implements Runnable {
    final Audio58357 activity;

    CursorBlinkRunnable(Audio58357 audio58357) {
        this.activity = audio58357;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.timeCurrent != null) {
            // Each run flips visibility once. 4 is View.INVISIBLE, which keeps the view's layout
            // space so nearby views do not shift.
            if (this.activity.pendingRefresh) {
                this.activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrent.setVisibility(4);
            }
            this.activity.pendingRefresh = !this.activity.pendingRefresh;
        }
    }
}
