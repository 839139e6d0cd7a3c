/*
 * When metadata for the item arrives, it removes dialog 3, clears infoTask and pendingInfoItem,
 * and fills the track-info fields of Audio58356. Artist, album and year are blank if the metadata
 * is null. It then resets the scroll position, marks the info as showing and opens dialog 2.
 */
package com.torvavel.templeprayers;

final class ItemCallback implements MetadataListener {

	final Audio58356 audio;
	final AudioItem item;


	ItemCallback(Audio58356 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingInfoItem = null;
		audio.showDialog(2);
	}
}
