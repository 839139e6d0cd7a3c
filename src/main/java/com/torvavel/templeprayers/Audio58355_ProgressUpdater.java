/*
 * Refreshes Audio58355's seek bar and time label from the service position, and needs both
 * audioService and seekBar set to act. It reposts through the activity's seekUpdater field, so the
 * one-second loop continues only while that field holds an updater.
 */
package com.torvavel.templeprayers;

final class Audio58355_ProgressUpdater implements Runnable {

    final Audio58355 activity;

    Audio58355_ProgressUpdater(Audio58355 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position;
                position = this.activity.audioService.getPosition();
                // -1 means the service has no position, and the label then shows "0:00".
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    // The bar receives -1 as well; ProgressBar clamps progress to its range, so it
                    // shows the start.
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                // Reschedules itself every second only while playing. After a pause or stop it
                // must be posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            }
        }
    }
}
