package com.torvavel.templeprayers;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio58357 activity;

    ProgressUpdateRunnable3(Audio58357 audio58357) {
        this.activity = audio58357;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int currentPosition = this.activity.audioService.getPosition();
                // -1 means no position. The seek bar clamps it to 0 and the label shows 0:00.
                if (currentPosition != -1) {
                    this.activity.seekBar.setProgress(currentPosition);
                    this.activity.updateTimeDisplay(Audio58357.formatTime(currentPosition));
                } else {
                    this.activity.seekBar.setProgress(currentPosition);
                    this.activity.updateTimeDisplay("0:00");
                }
                // Reposts every 1000 ms only while playing; after a pause or stop, something must
                // post it again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            } else {
                Audio58357.logState();
            }
        }
    }
}
