/*
 * Fallback next to FileInfoCallback. It clears infoTask and pendingTrackItem, fills the info
 * fields from the item alone, and shows dialog 2.
 */
package com.torvavel.templeprayers;

/**
 * Shows the track-info dialog with only the title and description, for when metadata is not fetched.
 */
final class InfoFileErrorRunnable implements Runnable {

	final Audio58350 activity;
	final AudioItem item;

	InfoFileErrorRunnable( Audio58350 activity, AudioItem item ) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {

		// The progress dialog is closed before dialog 2 is shown.
		activity.removeDialog( 3 );

		activity.infoTask = null;
		activity.pendingTrackItem = null;

		activity.trackInfoTitle = item.getTitle();
		// Blank strings, not null, so the view gets the same kind of value as with metadata.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		// Opens scrolled to the top, as the metadata path does.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}
}
