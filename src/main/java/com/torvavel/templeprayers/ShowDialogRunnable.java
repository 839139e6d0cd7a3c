package com.torvavel.templeprayers;

/**
 * Shows the track-info dialog with only the item's title and details, and every other field blank.
 */
final class ShowDialogRunnable implements Runnable {

    final Audio58354 activity;

    final AudioItem item;

    ShowDialogRunnable(Audio58354 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio58354.hideLoadingDialog(this.activity);
        // Unlike the metadata listeners, the state is reset before the fields are filled.
        Audio58354.resetTrackInfoState(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoText = this.item.getDetails();
        Audio58354.fillTrackInfoFields(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
