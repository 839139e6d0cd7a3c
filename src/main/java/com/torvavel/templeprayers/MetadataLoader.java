package com.torvavel.templeprayers;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

/**
 * Load the metadata for this item asynchronously.
 */
public final class MetadataLoader
        extends AsyncTask<String, Void, TrackMetadata>
        implements TrackInfoTask {
    /**
     * The listener that will be notified.
     */
    private MetadataListener listener;

    /**
     * Create an instance of this loader that will notify
     * the provided listener upon completion.
     * @param aListener the listener to be notified upon completion.
     */
    public MetadataLoader(final MetadataListener aListener) {
        // onCancelled clears this field, and onPostExecute skips a null listener, so no listener
        // has to be passed in.
        this.listener = aListener;
    }

    /**
     * Actually does work on a background thread to load the metadata.
     * @param params URL or path where to load the metadata from
     * @return metadata for this url or path
     */
    @Override
    protected TrackMetadata doInBackground(final String... params) {
        // Only params[0] is read. An empty array throws ArrayIndexOutOfBoundsException at the
        // guard, before the try block.
        return extractMediaInfo(params);
    }

    /**
     * Method called when this task is cancelled.
     * It discards the listener to prevent it from being notified of an
     * event it is no longer interested in.
     */
    @Override
    protected void onCancelled() {
        /* Drop the reference to the listener. */
        this.listener = null;
    }

    /**
     * Method that will be called when this task has completed.
     * It will only notify the listener if the task was not cancelled
     * and if the listener is not <code>null</code>
     * @param result the metadata loaded
     */
    @Override
    protected void onPostExecute(final TrackMetadata result) {
        // Both checks are needed: the listener is dropped on cancel, and it may also be null from
        // the constructor.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(result);
        }
    }

    /**
     * Attempts to extract metadata information from media hosted at urlOrPath.
     * This must be invoked from a non-UI Thread to avoid having
     * the UI frozen until this operation is complete.
     *
     * @param params contains as the only element
     *               the url or file path of the music to get metadata from.
     * @return metadata for the media extracted.
     * It returns {@link TrackMetadata#empty()} when the url
     * or path param is null or empty string, or when extraction fails.
     *
     */
    private static TrackMetadata extractMediaInfo(final String... params) {

        TrackMetadata mediaInfo;

        /* Guard against null or empty path or url. */
        if (params[0] == null || params[0].length() <= 0) {
            // No extraction is attempted for a null or empty path, and the listener gets empty
            // metadata.
            mediaInfo = TrackMetadata.empty();
        } else {
            // A new retriever is made for each extraction. The finally block releases it whether
            // extraction succeeded or failed.
            MediaMetadataRetriever mediaInfoRetriever = new MediaMetadataRetriever();

            /* Try to get metadata for the media; failures yield empty metadata. */
            try {

                /* Set the data source either via API-14 method
                 * or traditional path or url,
                 * depending on the API in use. */
                if (Build.VERSION.SDK_INT >= 14) {
                    // From API 14 the overload with a header map is used. The map is empty here,
                    // so no extra request headers are sent.
                    mediaInfoRetriever.setDataSource(
                            params[0], new HashMap<String, String>());
                } else {
                    mediaInfoRetriever.setDataSource(params[0]);
                }

                // When the artist tag is absent, the album artist is used instead. Any tag still
                // missing becomes "" through the builder's null handling.
                mediaInfo = new MediaInfoBuilder()
                        .setTitle(
                                mediaInfoRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(
                                mediaInfoRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                                        ? mediaInfoRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                        : mediaInfoRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(
                                mediaInfoRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(
                                mediaInfoRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(
                                mediaInfoRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(
                                mediaInfoRetriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();

            } catch (IllegalArgumentException e) {
                // Both handlers log the error and return empty metadata, so a bad source never
                // reaches the listener as an exception.
                e.printStackTrace();
                mediaInfo = TrackMetadata.empty();
            } catch (RuntimeException e) {
                e.printStackTrace();
                mediaInfo = TrackMetadata.empty();
            } finally {
                // This runs on success and on failure, so the retriever is freed once extraction
                // ends.
                try {
                    mediaInfoRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mediaInfo;
    }
}
