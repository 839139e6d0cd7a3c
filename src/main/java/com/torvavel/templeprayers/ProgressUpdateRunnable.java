/*
 * Updates seek bar and time label from the service position, reposting itself every 1000 ms
 * through activity.progressUpdater while playing.
 */
package com.torvavel.templeprayers;

final class ProgressUpdateRunnable implements Runnable {

	final Audio58350 activity;

	ProgressUpdateRunnable( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public final void run() {

		if ( activity.audioService != null ) {

			if ( activity.seekBar != null ) {

				final int position = activity.audioService.getPosition();

				// A position of -1 is still written to the bar, but the label shows 0:00 instead.
				if ( position != -1 ) {
					activity.seekBar.setProgress( position );
					activity.setCurrentTimeText( TimeFormatter.format( position ) );
				} else {
					activity.seekBar.setProgress( position );
					activity.setCurrentTimeText( "0:00" );
				}

				if ( activity.audioService.isPlaying() ) {
					// Once playback stops the chain ends, so it must be posted again to resume.
					activity.seekBar.postDelayed( activity.progressUpdater, 1000 );
				}
			}
		}
	}
}
