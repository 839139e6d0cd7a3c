/*
 * Holds three tag strings, copied from a MediaInfoBuilder's fields at construction and read only
 * through getters. EMPTY is built once from a fresh builder and every empty() call hands back that
 * same instance.
 */
package com.torvavel.templeprayers;

/**
 * The tags read from a track: artist, album and year, never <code>null</code>.
 */
public final class TrackMetadata {

    /**
     * Metadata with every field empty.
     */
    private static final TrackMetadata EMPTY = new MediaInfoBuilder().build();

    /**
     * Artist name.
     */
    private final String artist;
    /**
     * Album title.
     */
    private final String album;
    /**
     * Year.
     */
    private final String year;

    /**
     * Create the metadata from the values set on a builder.
     * @param builder the builder holding the values
     */
    TrackMetadata(final MediaInfoBuilder builder) {
        // The fields are final and assigned once, so later changes to the builder do not reach
        // this object.
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
    }

    /**
     * @return metadata with every field empty
     */
    public static TrackMetadata empty() {
        // Always the same shared object, so callers may compare against empty() by identity.
        return EMPTY;
    }

    /**
     * @return the artist name
     */
    public String getArtist() {
        return artist;
    }

    /**
     * @return the album title
     */
    public String getAlbum() {
        return album;
    }

    /**
     * @return the year
     */
    public String getYear() {
        return year;
    }
}
