/*
 * Runs on Audio58354 the same steps that ShowErrorRunnable runs on Audio58358: clear the request,
 * fill the fields from the item, then show dialog 2.
 */
package com.torvavel.templeprayers;

/**
 * Shows the track-info dialog with only the item's title and details, and every other field blank.
 */
final class ShowLoadErrorTask implements Runnable {

    final Audio58354 activity;

    final AudioItem item;

    ShowLoadErrorTask(Audio58354 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // removeDialog also discards dialog 3's instance, so its next showDialog creates it again.
        this.activity.removeDialog(3);
        this.activity.currentTask = null;
        // Unlike the metadata listeners, the state is reset before the fields are filled.
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        // Scroll position and showingTrackInfo are set with the other fields, all before
        // showDialog(2) runs.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
