/*
 * Runs AudioCacheService against a local HTTP server. Each test sends intent actions through send,
 * which starts the service, lets Host settle and returns the running instance. The test then
 * checks the last broadcast and the service's per-URI state. The server counts requests, so a test
 * can show that a cached track is not fetched twice.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Prefix shared by the service's action, broadcast and extra names.
	 */
	private static final String P = "com.torvavel.templeprayers.";
	/**
	 * 20000 zero bytes; a downloaded file must match them byte for byte.
	 */
	private static final byte[] AUDIO = new byte[20000];
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts every request the server answers, whatever its path.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private Host host;
	private HttpServer server;

	/** Serves *.ogg as audio, *.html as a web page and anything else as 404. */
	@Before
	public void startServer() throws Exception {
		host = new Host();
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.endsWith(".ogg") ? AUDIO : "<html></html>".getBytes();
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".ogg") ? "audio/ogg" : "text/html");
			// Only .ogg and .html get 200, and only .ogg carries an audio content type.
			exchange.sendResponseHeaders(path.endsWith(".ogg") || path.endsWith(".html") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Sends an action to the cache service and returns the service once all is quiet. */
	private AudioCacheService send(String action, String extra, String value) throws Exception {
		// Keys are built from the prefix, so DOWNLOAD becomes P + "AudioCache.action.DOWNLOAD" and
		// FROM_URI becomes P + "extra.FROM_URI".
		app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
				.putExtra(P + "extra." + extra, value));
		host.settle();
		// Returns the instance Host keeps for the service started above.
		return (AudioCacheService) host.services.get(AudioCacheService.class).get();
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast; an empty list throws here.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void downloadKeepsTheTrackAndASecondRequestFindsItCached() throws Exception {
		String uri = url("/tone.ogg");
		AudioCacheService cache = send("DOWNLOAD", "FROM_URI", uri);
		assertEquals(P + "AudioCache.broadcast.DOWNLOADED", lastBroadcast());
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
		assertTrue(cache.isCached(uri));
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(cache.getFilePath(uri)).toPath()));

		// The second request is answered from the cache: ALREADY_IN_CACHE, and the server still
		// saw one request.
		send("DOWNLOAD", "FROM_URI", uri);
		assertEquals(P + "AudioCache.broadcast.ALREADY_IN_CACHE", lastBroadcast());
		assertEquals(1, requests.get());
	}

	@Test
	public void missingTrackOrWebPageEndsInErrorWithoutAFile() throws Exception {
		// A 404 and a 200 page that isn't audio both end in ERROR and leave no file behind.
		for (String uri : new String[] {url("/gone.mp3"), url("/page.html")}) {
			AudioCacheService cache = send("DOWNLOAD", "FROM_URI", uri);
			assertEquals(P + "AudioCache.broadcast.ERROR", lastBroadcast());
			assertEquals(CacheState.ERROR, cache.getStatus(uri));
			assertFalse(cache.isCached(uri));
			assertFalse(new File(cache.getFilePath(uri)).exists());
		}
	}

	@Test
	public void deleteRemovesTheFileAndResetsTheItem() throws Exception {
		String uri = url("/tone.ogg");
		File file = new File(send("DOWNLOAD", "FROM_URI", uri).getFilePath(uri));
		AudioCacheService cache = send("DELETE", "FROM_URI", uri);
		assertEquals(P + "AudioCache.broadcast.DELETED", lastBroadcast());
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
		// After delete, the item's status reads READY.
		assertEquals(CacheState.READY, cache.getStatus(uri));
	}

	@Test
	public void cacheSurvivesASaveAndALoad() throws Exception {
		// Never fetched; its entry is set by hand below.
		String uri = "http://example.invalid/a.ogg";
		AudioCacheService cache = send("LOAD_CACHE", "FILENAME", "test_cache.dat");
		assertEquals(P + "AudioCache.broadcast.LOADED", lastBroadcast());
		assertFalse(cache.contains(uri));

		cache.setFilePath(uri, "/cache/a.ogg");
		cache.setDownloaded(uri, true);
		cache.setProgressStatus(uri, 1500, CacheState.PAUSED);
		send("SAVE_CACHE", "FILENAME", "test_cache.dat");
		assertEquals(P + "AudioCache.broadcast.SAVED", lastBroadcast());

		// An empty map, so whatever the next load yields must come from the saved file.
		cache.cache = new AudioCacheMap();
		send("LOAD_CACHE", "FILENAME", "test_cache.dat");
		assertEquals(P + "AudioCache.broadcast.LOADED", lastBroadcast());
		assertTrue(cache.isCached(uri));
		assertEquals("/cache/a.ogg", cache.getFilePath(uri));
		assertEquals(CacheState.PAUSED, cache.getStatus(uri));
	}
}
