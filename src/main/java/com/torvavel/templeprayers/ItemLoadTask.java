/*
 * AsyncTask that fetches a stream server's status page on a background thread and parses it into a
 * StreamInfo. Any failure, from network errors to a malformed page, yields StreamInfo.empty(), so
 * the listener always receives a value. Cancelling clears the listener, and onPostExecute also
 * checks isCancelled, so a cancelled task notifies no one.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Read the status of a live stream from its server asynchronously.
 */
public final class ItemLoadTask
        extends AsyncTask<String, Void, StreamInfo>
        implements TrackInfoTask {
    /**
     * The listener that will be notified.
     */
    private StreamInfoListener listener;

    /**
     * Create an instance of this task that will notify
     * the provided listener upon completion.
     * @param aListener the listener to be notified upon completion.
     */
    public ItemLoadTask(final StreamInfoListener aListener) {
        this.listener = aListener;
    }

    /**
     * Reads the stream's status on a background thread.
     * @param params the stream's URL
     * @return the status of the stream
     */
    @Override
    protected StreamInfo doInBackground(final String... params) {
        // Only the first URL is used.
        return queryServer(params[0]);
    }

    /**
     * Drops the listener so that it is not notified after cancellation.
     */
    @Override
    protected void onCancelled() {
        // Cleared so the listener is not held after cancellation.
        this.listener = null;
    }

    /**
     * Notifies the listener, unless the task was cancelled
     * or the listener is <code>null</code>.
     * @param result the status read
     */
    @Override
    protected void onPostExecute(final StreamInfo result) {
        // Both checks are needed: cancel may come after the result is ready, and the listener is
        // null once onCancelled has run.
        if (!isCancelled() && this.listener != null) {
            this.listener.onStreamInfo(result);
        }
    }

    /**
     * Reads the status page (/7.html) of the server of a stream. It answers
     * <code>&lt;html&gt;&lt;body&gt;CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONG TITLE&lt;/body&gt;&lt;/html&gt;</code>;
     * the song title may hold commas.
     * @param streamUrl the stream's URL; its protocol, host and port name the server
     * @return the status, or {@link StreamInfo#empty()} when the server
     * can't be reached or answers otherwise
     */
    private static StreamInfo queryServer(final String streamUrl) {
        try {
            URL stream = new URL(streamUrl);
            URL statusPage = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
            try {
                // The server sends the status page only to a browser; anything else gets the audio.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                // Connect and read each time out after 10 seconds; a timeout is an IOException and
                // gives the empty result.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                // The whole body is read into memory and then decoded as UTF-8.
                String page = bytes.toString("UTF-8");
                int start = page.indexOf("<body>");
                // The search for the closing tag starts at the opening tag, so a stray earlier
                // "</body>" is not matched.
                int end = page.indexOf("</body>", start);
                if (start < 0 || end < 0) {
                    return StreamInfo.empty();
                }
                // The limit of 7 keeps commas in the title; e.g. "5,1,10,100,4,128,A, B" gives "A,
                // B" as the seventh value.
                String[] values = page.substring(start + "<body>".length(), end).split(",", 7);
                if (values.length != 7) {
                    return StreamInfo.empty();
                }
                // Fields are trimmed before parsing; a non-number throws NumberFormatException,
                // which is caught below and gives the empty result.
                return new StreamInfo(
                        Integer.parseInt(values[0].trim()),
                        Integer.parseInt(values[1].trim()),
                        Integer.parseInt(values[2].trim()),
                        Integer.parseInt(values[3].trim()),
                        Integer.parseInt(values[4].trim()),
                        Integer.parseInt(values[5].trim()),
                        values[6]);
            } finally {
                // Runs on every return path, including the early returns for a malformed page.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Reached only after an exception.
        return StreamInfo.empty();
    }
}
