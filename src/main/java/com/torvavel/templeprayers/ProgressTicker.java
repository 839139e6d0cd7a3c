/*
 * Wraps a Handler on the main looper. start() posts tick after 500 ms, tick runs the task and
 * reposts itself, and stop() removes the pending post. Because tick is a single instance,
 * removeCallbacks always finds it.
 */
package com.torvavel.templeprayers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between start() and stop(); the pages use it
 * to blink the time display while playback is paused.
 */
public final class ProgressTicker {

	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			task.run();
			// Reposting after the task means each interval is measured from the end of the
			// previous run.
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	public ProgressTicker(Runnable task) {
		this.task = task;
	}

	/** Starts ticking; a ticker already running starts over. */
	public void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL_MILLIS);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
