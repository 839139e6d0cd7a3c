package com.torvavel.templeprayers;

/**
 * Fills the track info fields from loaded metadata, removes dialog 3 and shows dialog 2.
 */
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
		Audio58356.clearInfoState(audio);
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
		audio.trackInfoUrl = item.getUrl();
		Audio58356.prepareInfoDialog(audio);
		audio.showingTrackInfo = true;
		Audio58356.refreshInfoDialog(audio);
		audio.showDialog(2);
	}
}
