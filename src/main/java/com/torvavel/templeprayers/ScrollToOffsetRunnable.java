/*
 * Moves the given ScrollView to the vertical offset stored in the activity's trackInfoScrollY,
 * keeping x at 0, so the info text reopens where it was.
 */
package com.torvavel.templeprayers;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Audio58356 activity;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Audio58356 infoPage, ScrollView scrollView) {
        this.activity = infoPage;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
