/*
 * Shows the track-info dialog with only the item's own title and description. It removes dialog 3,
 * drops the pending task and item, blanks artist, album, year and stream text, resets the scroll
 * to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.torvavel.templeprayers;

final class ResetDisplayRunnable implements Runnable
{
	final AudioItem item;
	final Audio58351 activity;
	
	
	ResetDisplayRunnable(final Audio58351 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTask = null;
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = ("");
		activity.trackInfoAlbum = ("");
		activity.trackInfoYear = ("");
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		
		// Sync dialog display flag
		
		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
