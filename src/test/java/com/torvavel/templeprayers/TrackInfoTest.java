/*
 * Drives the three metadata loaders of the app from a test: ReadMetadataTask on an asset
 * descriptor, MetadataLoader on a file path and ItemLoadTask on a stream URL. Each helper passes
 * an AtomicReference setter as the listener and starts the task, then await pumps the main looper
 * until the result arrives. Tags are planted in ShadowMediaMetadataRetriever under the same data
 * source the task is expected to open. Stream status comes from a local HTTP server that sends the
 * status page only to a browser asking for /7.html.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	/** Runs the main looper until the task's background work has reached the listener. */
	private static <T> T await(AtomicReference<T> result) throws Exception {
		// Gives up after 500 rounds of about 10 ms, roughly five seconds, and then returns null.
		for (int i = 0; i < 500 && result.get() == null; i++) {
			// Idling the main looper runs results the background work has posted, which is where
			// the listener is called.
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return result.get();
	}

	private static AssetFileDescriptor asset(String path) throws Exception {
		return RuntimeEnvironment.getApplication().getAssets().openFd(path);
	}

	private static TrackMetadata readAsset(AssetFileDescriptor afd) throws Exception {
		AtomicReference<TrackMetadata> result = new AtomicReference<>();
		// The array is built by hand for the varargs execute.
		new ReadMetadataTask(result::set).execute(new AssetFileDescriptor[] { afd });
		return await(result);
	}

	private static TrackMetadata readUrl(String url) throws Exception {
		AtomicReference<TrackMetadata> result = new AtomicReference<>();
		new MetadataLoader(result::set).execute(url);
		return await(result);
	}

	private static StreamInfo readStream(String url) throws Exception {
		AtomicReference<StreamInfo> result = new AtomicReference<>();
		new ItemLoadTask(result::set).execute(url);
		return await(result);
	}

	@Test
	public void readMetadataTaskReadsAssetTagsArtistFallingBackToAlbumArtist() throws Exception {
		AssetFileDescriptor afd = asset("Audio58348/tone1.ogg");
		// Tags are keyed to this descriptor, offset and length, so the shadow returns them only
		// when the task opens the asset with exactly that range.
		DataSource tagged = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// No ARTIST key is set, so "Choir" as artist shows the fall-back to ALBUMARTIST.
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		TrackMetadata tags = readAsset(afd);
		assertEquals("Choir", tags.getArtist());
		assertEquals("Hymns", tags.getAlbum());
		assertEquals("1999", tags.getYear());

		// No tags are planted for tone2, so the artist comes out as an empty string, not null.
		assertEquals("", readAsset(asset("Audio58348/tone2.ogg")).getArtist());
	}

	@Test
	public void metadataLoaderReadsTagsOfAPathArtistBeforeAlbumArtist() throws Exception {
		// With both ARTIST and ALBUMARTIST set, "Cantor" must win.
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/tagged.ogg", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Cantor");
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/tagged.ogg", MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/tagged.ogg", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		TrackMetadata tags = readUrl("/sdcard/tagged.ogg");
		assertEquals("Cantor", tags.getArtist());
		assertEquals("Hymns", tags.getAlbum());

		// A path with no planted tags gives empty strings for every field.
		TrackMetadata none = readUrl("/sdcard/untagged.ogg");
		assertEquals("", none.getArtist());
		assertEquals("", none.getAlbum());
		assertEquals("", none.getYear());
	}

	@Test
	public void itemLoadTaskReadsTheStreamServersStatusPage() throws Exception {
		// Port 0 lets the system pick a free port, read back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Like a stream server, only a browser gets the page; anything else gets audio.
			boolean browser = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).startsWith("Mozilla");
			// The page is sent only for /7.html with a Mozilla agent, so the assertions pass only
			// if the loader derives that URL from "/;stream.mp3" and sends such an agent.
			boolean page = browser && exchange.getRequestURI().getPath().equals("/7.html");
			// Fields in order: 12 current, 1 status, 40 peak, 100 max, 9 unique, 128 kbps, then
			// the title; the title itself holds a comma, so everything after the sixth comma must
			// stay in it.
			byte[] body = (page ? "<html><body>12,1,40,100,9,128,Choir - Hymn, part 2</body></html>" : "OggS")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			StreamInfo info = readStream("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
			assertEquals("Choir - Hymn, part 2", info.getSongTitle());
			assertEquals(12, info.getCurrentListeners());
			assertEquals(1, info.getStatus());
			assertEquals(40, info.getPeakListeners());
			assertEquals(100, info.getMaxListeners());
			assertEquals(9, info.getUniqueListeners());
			assertEquals(128, info.getBitrate());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void closedPortGivesEmptyStreamInfo() throws Exception {
		int port;
		// The socket is bound and closed again, leaving a port with nothing listening, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		// assertSame requires the shared StreamInfo.empty() instance itself, not an equal copy.
		assertSame(StreamInfo.empty(), readStream("http://127.0.0.1:" + port + "/"));
	}
}
