// Stand-in for the app's server, which cannot be had (see shared/API.md): a small working HTTP
// server on the JDK's com.sun.net.httpserver. It answers the API under /api/ from the in-memory
// state of Store and serves the placeholder cover, the placeholder video and uploaded avatars
// under /files/.
package standin.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Store store;
	private final byte[] cover = resource("cover.png");
	private final byte[] video = resource("video.mp4");

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		store = new Store("http://localhost:" + server.getAddress().getPort());
		server.createContext("/api/", this::api);
		server.createContext("/files/", this::files);
		server.setExecutor(pool);
	}

	/** Starts serving on the port with fresh state from the seed file and returns at once. */
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		start(8080);
		System.out.println("stand-in server listening on http://localhost:8080/api/");
		Thread.currentThread().join();
	}

	private void api(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/api/".length());
			if (!store.knows(path)) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Map<String, String> fields = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type, fields, files);
			} else {
				form(new String(body, UTF_8), fields);
			}
			Object answer = store.answer(path, fields, files, ex.getRequestHeaders().getFirst("Authorization"));
			send(ex, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private void files(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/files/".length());
			byte[] data = name.equals("cover.png") ? cover : name.equals("video.mp4") ? video
					: name.startsWith("avatar/") ? store.avatar(name.substring("avatar/".length())) : null;
			if (data == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				send(ex, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
						: name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", data);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
	}

	/** application/x-www-form-urlencoded, UTF-8. */
	private static void form(String body, Map<String, String> fields) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
	}

	/** multipart/form-data: text parts go to fields (UTF-8), parts with a filename go to files. */
	private static void multipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
		String boundary = "--" + type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1");
		// ISO-8859-1 maps every byte to one char and back, so binary parts survive the split.
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = part.substring(0, head);
			Matcher name = PART_NAME.matcher(headers);
			if (name.find()) {
				byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (headers.contains("filename=")) {
					files.put(name.group(1), value);
				} else {
					fields.put(name.group(1), new String(value, UTF_8));
				}
			}
		}
	}

	private static byte[] resource(String name) {
		try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException("missing resource " + name, e);
		}
	}
}
