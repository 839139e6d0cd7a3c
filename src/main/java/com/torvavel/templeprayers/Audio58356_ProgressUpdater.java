/*
 * Refreshes the seek bar and current-time text from the audio service's position, then schedules
 * itself again through the seek bar's handler while playback continues.
 */
package com.torvavel.templeprayers;

final class Audio58356_ProgressUpdater implements Runnable {

	final Audio58356 audio;


	Audio58356_ProgressUpdater(Audio58356 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				// A position of -1 shows 0:00, and the seek bar clamps the negative progress to 0.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}

				// Reposts itself every second only while playing; otherwise the updates stop.
				if (audio.audioService.isPlaying()) {
					// It reposts the runnable held in audio.progressUpdater rather than this
					// instance.
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			}
		}
	}
}
