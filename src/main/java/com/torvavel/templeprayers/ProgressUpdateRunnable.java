package com.torvavel.templeprayers;

final class ProgressUpdateRunnable implements Runnable {

	final Audio58349 activity;

	ProgressUpdateRunnable( Audio58349 activity ) {

		this.activity = activity;
	}

	@Override
	public final void run() {

		if ( activity.audioService != null ) {

			if ( activity.seekBar != null ) {

				final int position = activity.audioService.getPosition();

				// A position of -1 is shown as "0:00".
				if ( position != -1 ) {
					activity.seekBar.setProgress( position );
					Audio58349.setCurrentTime( activity, Audio58349.formatTime( position ) );
				} else {
					activity.seekBar.setProgress( position );
					Audio58349.setCurrentTime( activity, "0:00" );
				}

				// Reposts itself every 1000 ms, and only while playing, so the loop stops on
				// pause.
				if ( activity.audioService.isPlaying() ) {
					activity.seekBar.postDelayed( activity.positionUpdater, 1000 );
				}
			} else {
				// With no seek bar, the playback display is refreshed instead.
				Audio58349.refreshPlayback();
			}
		}
	}
}
