package com.torvavel.templeprayers;

/**
 * A builder for {@link TrackMetadata}.
 */
public final class MediaInfoBuilder {

    /**
     * Track title.
     */
    String title = "";
    /**
     * Artist name.
     */
    String artist = "";
    /**
     * Album title.
     */
    String album = "";
    /**
     * Year.
     */
    String year = "";
    /**
     * Duration in milliseconds.
     */
    String duration = "";
    /**
     * Genre.
     */
    String genre = "";

    /**
     * Build the {@link TrackMetadata} object with the values set with
     * the set methods on this builder instance.
     * @return the built {@link TrackMetadata} instance.
     */
    public TrackMetadata build() {
        // The built object reads these fields from this builder, so any field no setter changed
        // stays the empty string.
        return new TrackMetadata(this);
    }

    /**
     * Set the title of this mediaInfo.
     * @param newValue the title to be set
     * @return this builder
     */
    public MediaInfoBuilder setTitle(final String newValue) {
        // A null value is stored as the empty string, and every setter below does the same, so
        // setters never store null.
        title = newValue != null ? newValue : "";
        return this;
    }

    /**
     * Set the artist of this mediaInfo.
     * @param newValue the artist name to be set
     * @return this builder
     */
    public MediaInfoBuilder setArtist(final String newValue) {
        artist = newValue != null ? newValue : "";
        return this;
    }

    /**
     * Set the album of this mediaInfo.
     * @param newValue the album name to be set
     * @return this builder
     */
    public MediaInfoBuilder setAlbum(final String newValue) {
        album = newValue != null ? newValue : "";
        return this;
    }

    /**
     * Set the year of this mediaInfo.
     * @param newValue the year to be set
     * @return this builder
     */
    public MediaInfoBuilder setYear(final String newValue) {
        year = newValue != null ? newValue : "";
        return this;
    }

    /**
     * Set the duration of this mediaInfo.
     * @param newValue the duration to be set
     * @return this builder
     */
    public MediaInfoBuilder setDuration(final String newValue) {
        // The value stays a string, and no numeric check is made on it here.
        duration = newValue != null ? newValue : "";
        return this;
    }

    /**
     * Set the genre of this mediaInfo.
     * @param newValue the genre to be set
     * @return this builder
     */
    public MediaInfoBuilder setGenre(final String newValue) {
        genre = newValue != null ? newValue : "";
        return this;
    }

}
