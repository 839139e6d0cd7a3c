/*
 * Scrolls the given ScrollView to the vertical offset saved in the activity's trackInfoScrollY,
 * with a horizontal offset of 0.
 */
package com.torvavel.templeprayers;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final Audio58358 activity;
    final ScrollView scrollView;


    ScrollRunnable(Audio58358 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
