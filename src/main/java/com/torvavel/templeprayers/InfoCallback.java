/*
 * When metadata for the item arrives, it removes dialog 3, clears loadTask and trackInfoItem, and
 * fills the info fields of Audio58355, using blanks if the metadata is null. It then resets the
 * scroll position, marks the info as showing and opens dialog 2.
 */
package com.torvavel.templeprayers;

final class InfoCallback implements MetadataListener {

	final Audio58355 audio;
	final AudioItem item;


	InfoCallback(Audio58355 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		audio.removeDialog(3);
		audio.loadTask = null;
		audio.infoTitle = item.getTitle();
		if (metadata != null) {
			audio.infoArtist = metadata.getArtist();
			audio.infoAlbum = metadata.getAlbum();
			audio.infoYear = metadata.getYear();
		} else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoYear = "";
		}

		audio.infoShoutcast = "";
		audio.infoDescription = item.getDescription();
		audio.infoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoItem = null;
		audio.showDialog(2);
	}
}
