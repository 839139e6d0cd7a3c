package com.torvavel.templeprayers;

/**
 * Listener notified when metadata loading completes.
 */
public interface MetadataListener {

    /**
     * Notifies the listener when Metadata are gathered.
     *
     * @param metadata the metadata that have been gathered
     */
    void onMetadataLoaded(TrackMetadata metadata);
}
