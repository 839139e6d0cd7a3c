package com.torvavel.templeprayers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Utility methods for networking purposes.
 */
public final class NetworkUtils {

    /**
     * String HTTP: "http:".
     */
    private static final String HTTP = "http:";
    /**
     * String HTTPS: "https:".
     */
    private static final String HTTPS = "https:";
    /**
     * String RTSP: "rtsp:".
     */
    private static final String RTSP = "rtsp:";

    /**
     * Resolves relativePath against baseUrl.
     * If relativePath already starts with http:, https: or rtsp:
     * it is returned unchanged.
     * Returns the empty string if relativePath is <code>null</code>,
     * if resolving fails or if the result is not a valid url.
     * @param relativePath the path to be resolved.
     * @param baseUrl the url to be used as base to create the new url.
     * @return the absolute url of relativePath
     * or the empty string.
     */
    public static String resolveUrl(final String relativePath, final String baseUrl) {

        String fileUrl;

        if (relativePath != null) {

            // Compares the first 5 or 6 characters with the prefix, ignoring case, and the length
            // guards keep substring in range. For example, "Rtsp:x" is returned unchanged.
            if ((relativePath.length() > 4
                    && HTTP.equalsIgnoreCase(relativePath.substring(0, 5)))
                    || (relativePath.length() > 5
                    && HTTPS.equalsIgnoreCase(relativePath.substring(0, 6)))
                    || (relativePath.length() > 4
                    && RTSP.equalsIgnoreCase(relativePath.substring(0, 5)))) {

                /* If path is already a url, return the path. */
                fileUrl = relativePath;

            } else {

                /* Here relativePath is not a url. Attempt to resolve
                 * it against baseUrl. */
                try {

                    URI fileUri = new URI(baseUrl).resolve(new URI(relativePath));
                    fileUrl = fileUri != null ? fileUri.toString() : "";

                    // A result that URLUtil does not accept as a url, for example when baseUrl is
                    // itself relative, becomes "".
                    if (fileUrl != null && !URLUtil.isValidUrl(fileUrl)) {
                        fileUrl = "";
                    }

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    fileUrl = "";
                }
            }
        } else {
            fileUrl = "";
        }
        return fileUrl;
    }

    /**
     * Returns true if the device is connected and the active network
     * is not a non-roaming Wi-Fi or Ethernet connection.
     * @param context The context to use for obtaining the ConnectivityManager service
     * @return true if connected over such a network, false otherwise.
     */
    public static boolean isUsableNetwork(final Context context) {

        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        // Unmetered here means non-roaming Wi-Fi or Ethernet. Roaming Wi-Fi counts as metered.
        boolean unmeteredNetwork = networkInfo != null
                && !networkInfo.isRoaming()
                && (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                || networkInfo.getType() == ConnectivityManager.TYPE_WIFI);

        // Returns true only for a connected network outside the unmetered set; a null network info
        // gives false.
        if (!unmeteredNetwork) {
            // The manager is queried a second time instead of reusing networkInfo.
            NetworkInfo activeInfo = getActiveNetworkInfo(context);
            if (activeInfo != null && activeInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a HEAD request to the URL passed as parameter.
     * Returns true if the server answers with HTTP 200.
     * A <code>null</code> parameter will cause the method
     * to return <code>false</code>, as well as an empty
     * string passed as the url parameter.
     *
     * @param urlString the url to check the existence of
     * @return true if the file at the provided url does exist.
     */
    public static boolean urlExists(final String urlString) {

        boolean fileExists;

        if (urlString != null && urlString.length() > 0) {

            try {

                URL url = new URI(urlString).toURL();
                HttpURLConnection urlConnection =
                        (HttpURLConnection) url.openConnection();
                try {
                    urlConnection.setRequestMethod("HEAD");
                    // Only exactly 200 counts, so other 2xx codes such as 204 give false.
                    fileExists = (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
                } finally {
                    // The connection is disconnected whether or not getResponseCode throws.
                    urlConnection.disconnect();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                fileExists = false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                fileExists = false;
            } catch (IOException e) {
                e.printStackTrace();
                fileExists = false;
            }
        } else {
            fileExists = false;
        }
        return fileExists;
    }

    /*
     * Returns the active network info from the ConnectivityManager.
     */
    private static NetworkInfo getActiveNetworkInfo(final Context context) {

        ConnectivityManager manager =
                (ConnectivityManager)
                        context.
                                getSystemService(
                                        Context.CONNECTIVITY_SERVICE);

        // Returns null when no network is active, and both checks in isUsableNetwork handle that.
        return manager.getActiveNetworkInfo();
    }
}
