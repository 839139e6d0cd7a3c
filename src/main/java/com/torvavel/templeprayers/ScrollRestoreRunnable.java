/*
 * Scrolls the given ScrollView to the vertical offset saved in the activity's trackInfoScrollY,
 * with horizontal position 0, restoring the reader's place in the track info.
 */
package com.torvavel.templeprayers;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
    final Audio58352 activity;
    final ScrollView scroller;

    ScrollRestoreRunnable(Audio58352 audio58352, ScrollView scroller) {
        this.activity = audio58352;
        this.scroller = scroller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scroller.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
