/*
 * Closes progress dialog 3 and drops the task and pending item. It then fills the activity's
 * track-info fields from the item alone and opens dialog 2.
 */
package com.torvavel.templeprayers;

/**
 * Shows dialog 2 with only title and source; all other info fields are blank.
 */
final class ShowErrorRunnable implements Runnable {
    final AudioItem item;
    final Audio58358 activity;

    ShowErrorRunnable(Audio58358 audio58358, AudioItem audioItem) {
        this.activity = audio58358;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // removeDialog discards dialog 3's instance, so its next showDialog builds it anew.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        // The pending item is cleared before the fields are set, unlike in the metadata callbacks.
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        // Every field is set before showDialog(2), so the dialog can read them when it is
        // prepared.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
