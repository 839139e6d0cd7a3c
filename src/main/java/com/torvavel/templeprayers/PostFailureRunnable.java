package com.torvavel.templeprayers;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and stream text are
 * always empty here.
 */
final class PostFailureRunnable implements Runnable {

	final Audio58355 audio;
	final AudioItem item;


	PostFailureRunnable(Audio58355 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.loadTask = null;
		audio.trackInfoItem = null;
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoYear = "";
		audio.infoShoutcast = "";
		audio.infoDescription = item.getDescription();
		audio.infoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
