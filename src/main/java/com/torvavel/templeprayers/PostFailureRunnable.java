package com.torvavel.templeprayers;

/**
 * Shows dialog 2 with only the item's title and URL. Artist, album, year and stream text are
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
		Audio58355.clearInfoState(audio);
		Audio58355.refreshInfoDialog(audio);
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoYear = "";
		audio.infoShoutcast = "";
		audio.infoUrl = item.getUrl();
		Audio58355.prepareInfoDialog(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
