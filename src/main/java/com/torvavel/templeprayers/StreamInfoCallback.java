/*
 * Receives stream info for one item, removes dialog 3, fills the activity's track-info fields,
 * then shows dialog 2. Null or the empty sentinel both fall back to the plain title with empty
 * stream text.
 */
package com.torvavel.templeprayers;

final class StreamInfoCallback implements StreamInfoListener {

	final Audio58350 activity;
	final AudioItem item;

	StreamInfoCallback( Audio58350 activity, AudioItem item ) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onStreamInfo( StreamInfo info ) {

		activity.removeDialog( 3 );

		activity.infoTask = null;

		if ( ( info != null ) && ( info != StreamInfo.empty() ) ) {

			final String newline = System.getProperty( "line.separator" );

			// Example: title "Evening" and song "Psalm" give "Evening", a blank line, then
			// "Psalm".
			if ( info.getSongTitle().length() > 0 ) {
				activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}

			StringBuilder builder = new StringBuilder();
			// Any nonzero status reads as online; the lines are joined with the platform
			// separator, and bitrate ends without one.
			builder.append( info.getStatus() != 0 ? activity.getString( R.string.metadata_status_online ) : activity.getString( R.string.metadata_status_offline ) )
					.append( newline );
			builder.append( activity.getString( R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners() ) )
					.append( newline );
			builder.append( activity.getString( R.string.metadata_peak_listeners, info.getPeakListeners() ) )
					.append( newline );
			builder.append( activity.getString( R.string.metadata_max_listeners, info.getMaxListeners() ) )
					.append( newline );
			builder.append( activity.getString( R.string.metadata_bitrate, info.getBitrate() ) );

			activity.trackInfoShoutcast = builder.toString();

		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		// Artist, album and year are cleared since stream info carries none.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();

		// Scroll is reset so dialog 2 opens at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackItem = null;
		activity.showDialog( 2 );
	}
}
