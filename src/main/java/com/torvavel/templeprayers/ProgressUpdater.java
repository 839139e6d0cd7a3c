/*
 * Refreshes the seek bar and current-time label from the audio service's position. While playback
 * continues, it re-posts the activity's progressRunnable one second later. Updates stop once
 * playing ends or when the service or seek bar is null.
 */
package com.torvavel.templeprayers;

final class ProgressUpdater implements Runnable {

    final Audio58354 activity;

    ProgressUpdater(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position;
                position = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows "0:00" instead
                // of a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
