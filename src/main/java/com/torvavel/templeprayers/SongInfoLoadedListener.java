/*
 * Fills the activity's track-info fields from loaded metadata, then shows dialog 2. Title and
 * description come from the item, while artist, album and year come from the metadata. The stream
 * text is blanked.
 */
package com.torvavel.templeprayers;

final class SongInfoLoadedListener implements MetadataListener
{
	final AudioItem item;
	final Audio58351 activity;
	
	
	SongInfoLoadedListener(final Audio58351 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	
	@Override
	public final void onMetadataLoaded(final TrackMetadata trackMetadata)
	{
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		
		activity.trackInfoTitle = (item.getTitle());
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if (trackMetadata != null)
		{
			activity.trackInfoArtist = (trackMetadata.getArtist());
			activity.trackInfoAlbum = (trackMetadata.getAlbum());
			activity.trackInfoYear = (trackMetadata.getYear());
		}
		
		else
		{
			activity.trackInfoArtist = ("");
			activity.trackInfoAlbum = ("");
			activity.trackInfoYear = ("");
		}
		
		activity.trackInfoScrollY = 0;
		
		// Sync dialog display flag
		
		activity.showingTrackInfo = true;
		
		activity.trackInfoTask = null;
		
		activity.showDialog(2);
	}
}
