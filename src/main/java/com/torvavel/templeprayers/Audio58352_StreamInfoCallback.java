/*
 * Listener that, once stream metadata for one item arrives, builds the texts of the activity's
 * track-info dialog: a title that may add the current song, a status block with online state,
 * listener counts and bitrate, and the item's description. It removes dialog 3, clears
 * pendingTrack and trackInfoLoader, resets the scroll position and sets showingTrackInfo. Only
 * then does it show dialog 2, so the dialog reads the fields filled here.
 */
package com.torvavel.templeprayers;

/**
 * Fills the activity's track-info fields from stream metadata, then shows dialog 2.
 */
final class Audio58352_StreamInfoCallback implements StreamInfoListener
{
	/**
	 * The item whose title and description fill the dialog; fixed at construction.
	 */
	final AudioItem item;
	final Audio58352 activity;
	
	
	Audio58352_StreamInfoCallback(final Audio58352 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(final StreamInfo streamInfo)
	{
		// Specialized for streaming items, where the
		// "Artist" field isn't available but the stream's
		// metadata is.
		
		activity.removeDialog(3);
		
		activity.pendingTrack = null;
		
		// empty() is a reference-compared sentinel. Like null, it yields a title-only
		// display with empty stream text.
		if (streamInfo != null && streamInfo != StreamInfo.empty())
		{
			// Platform line separator, so the joined lines follow the device's convention.
			final String newline = System.getProperty("line.separator");
			
			// With an empty song title, the item title is shown alone. Otherwise "Item", a blank
			// line, then "Song".
			if (streamInfo.getSongTitle().length() > 0)
			{
				// Populate the title with the current selected item's title, plus
				// the song title loaded from the stream
				
				StringBuilder titleBuilder = new StringBuilder();
							
				titleBuilder.append(item.getTitle());
				titleBuilder.append(newline);
				titleBuilder.append(newline);
				titleBuilder.append(streamInfo.getSongTitle());
				
				activity.trackInfoTitle = titleBuilder.toString();
			}
			
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			
			
			// Any nonzero stream status is shown as online.
			final String onlineLabel = streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) :
				activity.getString(R.string.metadata_status_offline);
				
			// Two format arguments in order: current listeners, then unique listeners.
			final String currentlyListening = activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(),
				streamInfo.getUniqueListeners());
			
			final String peakListeners = activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners());
			final String maxListeners = activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners());
			final String bitrate = activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
			
			// Five lines, each joined by the separator, with no trailing separator after the
			// bitrate.
			StringBuilder shoutcastBuilder = new StringBuilder();
				
			shoutcastBuilder.append(onlineLabel);
			shoutcastBuilder.append(newline);
			shoutcastBuilder.append(currentlyListening);
			shoutcastBuilder.append(newline);
			shoutcastBuilder.append(peakListeners);
			shoutcastBuilder.append(newline);
			shoutcastBuilder.append(maxListeners);
			shoutcastBuilder.append(newline);
			shoutcastBuilder.append(bitrate);
			
			activity.trackInfoShoutcast = shoutcastBuilder.toString();
		}
		
		else
		{
			// Stream metadata unavailable or unset
			
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are blanked whether or not stream info arrived.
		activity.trackInfoArtist = (""); 
		activity.trackInfoAlbum = ("");
		activity.trackInfoYear = ("");
		activity.trackInfoDescription = item.getDescription();
		
		// Reset so the dialog opens scrolled to the top.
		activity.trackInfoScrollY = 0;
		
		// Sync dialog display flag
		
		activity.showingTrackInfo = true;
		
		activity.trackInfoLoader = null;
		
		// Called last, after every trackInfo field and the display flag are set.
		activity.showDialog(2);
	}
}
