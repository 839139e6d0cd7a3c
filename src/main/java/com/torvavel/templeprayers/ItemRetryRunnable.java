package com.torvavel.templeprayers;

/**
 * Shows dialog 2 with only the item's title and URL. Artist, album, year and stream text are
 * always empty here.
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
		Audio58356.clearInfoState(audio);
		Audio58356.refreshInfoDialog(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();
		Audio58356.prepareInfoDialog(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
