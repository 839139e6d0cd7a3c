/*
 * Stand-in for a SHOUTcast v1 stream server, which can't be had here: the pages' live-stream
 * tracks (src/main/res/values/tracks.xml) play http://localhost:8000/ and the track-info dialog
 * asks its /7.html status page. Not part of the app and not compiled into it.
 *
 * Run from the project root (JDK 17 single-file launch):
 *     java stubs/StreamServer.java [port] [maxListeners] [oggFile]
 * Defaults: 8000, 32, src/main/assets/Audio58348/tone1.ogg.
 *
 * Listens on 127.0.0.1 only. "/" streams the OGG Vorbis file, looped and paced at its bitrate,
 * to each client, which counts as a listener while connected. "/7.html" answers from the live
 * state: CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONG TITLE.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StreamServer {

	private final byte[] audio;
	private final int bitrateKbps;
	private final int maxListeners;
	private final String title;
	private final Set<InetAddress> seen = ConcurrentHashMap.newKeySet();
	private int current;
	private int peak;

	StreamServer(Path file, int maxListeners) throws IOException {
		this.audio = Files.readAllBytes(file);
		this.bitrateKbps = (int) Math.round(audio.length * 8 / seconds(audio) / 1000);
		this.maxListeners = maxListeners;
		this.title = file.getFileName().toString();
	}

	/** Duration of an OGG Vorbis file: the last page's granule position over the sample rate. */
	private static double seconds(byte[] ogg) {
		int id = indexOf(ogg, "\u0001vorbis".getBytes(StandardCharsets.ISO_8859_1), 0);
		int last = -1;
		for (int i = indexOf(ogg, "OggS".getBytes(StandardCharsets.ISO_8859_1), 0); i >= 0;
				i = indexOf(ogg, "OggS".getBytes(StandardCharsets.ISO_8859_1), i + 4)) {
			last = i;
		}
		if (id < 0 || last < 0) {
			throw new IllegalArgumentException("not an OGG Vorbis file");
		}
		return (double) littleEndian(ogg, last + 6, 8) / littleEndian(ogg, id + 12, 4);
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static long littleEndian(byte[] data, int at, int size) {
		long value = 0;
		for (int i = size - 1; i >= 0; i--) {
			value = (value << 8) | (data[at + i] & 0xff);
		}
		return value;
	}

	/** Sends the file in a loop, paced at its bitrate, until the client goes away. */
	private void stream(HttpExchange exchange) throws IOException {
		synchronized (this) {
			current++;
			peak = Math.max(peak, current);
			seen.add(exchange.getRemoteAddress().getAddress());
		}
		try (OutputStream out = exchange.getResponseBody()) {
			exchange.getResponseHeaders().set("Content-Type", "application/ogg");
			exchange.getResponseHeaders().set("icy-name", title);
			exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrateKbps));
			exchange.sendResponseHeaders(200, 0);
			int chunk = Math.max(1, bitrateKbps * 1000 / 8 / 4);
			for (int at = 0; ; at = (at + chunk) % audio.length) {
				out.write(audio, at, Math.min(chunk, audio.length - at));
				out.flush();
				Thread.sleep(250);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (this) {
				current--;
			}
		}
	}

	private void status(HttpExchange exchange) throws IOException {
		String body;
		synchronized (this) {
			body = "<html><body>" + current + ",1," + peak + "," + maxListeners + "," + seen.size() + ","
					+ bitrateKbps + "," + title + "</body></html>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		int max = args.length > 1 ? Integer.parseInt(args[1]) : 32;
		Path file = Path.of(args.length > 2 ? args[2] : "src/main/assets/Audio58348/tone1.ogg");
		StreamServer server = new StreamServer(file, max);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/7.html")) {
				server.status(exchange);
			} else {
				server.stream(exchange);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("Streaming " + file + " (" + server.bitrateKbps + " kbps) on http://127.0.0.1:" + port + "/");
	}
}
