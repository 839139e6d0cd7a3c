/*
 * An immutable value: the constructor sets all seven final fields and each getter returns one, so
 * an instance never changes once built. The shared empty() instance holds zeros and an empty
 * title, so by its values it reads like an offline stream with no listeners. Because a server
 * could also report all zeros, callers tell "no status" apart by comparing references with
 * empty(), not by looking at its values.
 */
package com.torvavel.templeprayers;

/**
 * The status of a live stream as its server reports it.
 */
public final class StreamInfo {

    /**
     * The one instance that stands for "no status"; callers compare with it by identity.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    /**
     * Listeners connected now.
     */
    private final int currentListeners;
    /**
     * Stream status, 0 when offline.
     */
    private final int status;
    /**
     * Most listeners at once.
     */
    private final int peakListeners;
    /**
     * Listeners the server allows.
     */
    private final int maxListeners;
    /**
     * Distinct listeners.
     */
    private final int uniqueListeners;
    /**
     * Bitrate in kbps.
     */
    private final int bitrate;
    /**
     * Title of the song playing.
     */
    private final String songTitle;

    /**
     * Create the status, in the order a server lists its values.
     */
    StreamInfo(final int currentListeners, final int status, final int peakListeners,
            final int maxListeners, final int uniqueListeners, final int bitrate,
            final String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        // Stored as the caller gives it, with no conversion.
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * @return the shared instance that means no status could be read
     */
    public static StreamInfo empty() {
        // Returns the same object on every call, so a == comparison against empty() is reliable.
        return EMPTY;
    }

    /**
     * @return the title of the song playing, never <code>null</code>
     */
    public String getSongTitle() {
        return songTitle;
    }

    /**
     * @return the stream status, 0 when offline
     */
    public int getStatus() {
        // Only 0 has a meaning here; other values are passed on unchanged.
        return status;
    }

    /**
     * @return the listeners connected now
     */
    public int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * @return the distinct listeners
     */
    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * @return the most listeners at once
     */
    public int getPeakListeners() {
        return peakListeners;
    }

    /**
     * @return the listeners the server allows
     */
    public int getMaxListeners() {
        return maxListeners;
    }

    /**
     * @return the bitrate in kbps
     */
    public int getBitrate() {
        return bitrate;
    }
}
