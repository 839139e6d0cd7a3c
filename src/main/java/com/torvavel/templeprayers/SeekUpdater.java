/*
 * Refreshes the activity's seek bar and time label from the audio service's position. It then
 * reposts itself on the seek bar one second later while playback continues, forming a loop that
 * ends by itself on pause or stop. It does nothing without a service or a seek bar.
 */
package com.torvavel.templeprayers;

final class SeekUpdater implements Runnable {
    final Audio58358 activity;

    SeekUpdater(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int currentPosition = this.activity.audioService.getPosition();
                // -1 means no position. The seek bar clamps it to 0 and the label shows 0:00.
                if (currentPosition != -1) {
                    this.activity.seekBar.setProgress(currentPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    this.activity.seekBar.setProgress(currentPosition);
                    this.activity.setCurrentTimeText("0:00");
                }
                // Reposts every 1000 ms only while playing; after a pause or stop, something must
                // post it again.
                if (this.activity.audioService.isPlaying()) {
                    // Posting through the seek bar runs the next update on the UI thread. The
                    // activity's seekUpdater field is posted, not this, so the loop continues
                    // through whichever instance the activity holds.
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            }
        }
    }
}
