package com.torvavel.templeprayers;

/**
 * Listener notified when a stream's status has been read.
 */
public interface StreamInfoListener {

    /**
     * Notifies the listener of the stream's status.
     *
     * @param streamInfo the status read, or {@link StreamInfo#empty()} when none could be read
     */
    void onStreamInfo(StreamInfo streamInfo);
}
