package com.torvavel.templeprayers;

/**
 * Shows dialog 2 with only title and source; all other info fields are blank.
 */
final class ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Audio58357 activity;

    ShowInfoRunnable(Audio58357 audio58357, AudioItem audioItem) {
        this.activity = audio58357;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.releaseInfoTask();
        // Player state is refreshed before the fields are set, unlike in the metadata callbacks.
        this.activity.refreshPlayerState();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoSource = this.item.getSource();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
