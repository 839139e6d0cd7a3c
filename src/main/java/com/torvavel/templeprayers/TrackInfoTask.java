package com.torvavel.templeprayers;

/**
 * A running track-info task that can be cancelled.
 */
public interface TrackInfoTask {

    /**
     * Cancels the task, as {@link android.os.AsyncTask#cancel(boolean)} does.
     *
     * @param mayInterruptIfRunning whether the running work may be interrupted
     * @return false if the task could not be cancelled
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
