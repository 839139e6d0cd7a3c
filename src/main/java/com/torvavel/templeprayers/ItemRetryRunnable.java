package com.torvavel.templeprayers;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and stream
 * text are always empty here.
 */
final class ItemRetryRunnable implements Runnable {

	final Audio58356 audio;
	final AudioItem item;


	ItemRetryRunnable(Audio58356 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.pendingInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
