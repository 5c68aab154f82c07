/*
 * Runs an in-memory HTTP server on the loopback address. The constructor creates each area and
 * lets it register its paths, and start binds the port with four worker threads. For each request,
 * serve parses the query and either a form or a multipart body into a Req, looks up the
 * lower-cased path, and runs the handler while holding the server's lock. It writes the handler's
 * result as JSON, or as HTML when the result is a String. Files from multipart posts are kept in
 * memory and served back under /upload/; unknown paths get a 404 with a failure envelope, and a
 * runtime exception becomes a 500 carrying its text.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which is not here: an HTTP server on loopback that keeps
 * everything in memory and answers each "/Controller/action" path the way the app expects,
 * with the reply envelope {"data":...,"status":"1","msg":"2"} (msg "2" is success; data comes
 * first, as the app's reply cleanup drops an empty data only where another key follows it).
 * Forms and multipart posts are both read; uploaded files are kept and served under /upload/.
 * Start: java ... stubserver.StubServer [port]. Tests start it in process on a free port.
 */
public class StubServer {
	/** A request's fields and files. */
	public static class Req {
		public final Map<String, String> p = new HashMap<>();
		public final Map<String, List<String>> files = new HashMap<>();

		public String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}
	}

	public interface Handler {
		Object handle(Req r);
	}

	/** One area of the backend: it registers its paths and keeps its own data. */
	public interface Area {
		void register(StubServer s);
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Area> areas = new LinkedHashMap<>();
	private HttpServer http;
	private java.util.concurrent.ExecutorService pool;

	static {
		// Replies go out at once instead of waiting on the TCP delay for small packets.
		System.setProperty("sun.net.httpserver.nodelay", "true");
	}
	public final Users users = new Users();
	public final Catalog catalog = new Catalog();
	public final Money money = new Money();

	public StubServer() {
		for (Area a : Arrays.<Area>asList(users, catalog, money, new LoginArea(), new ConsultArea(),
				new TenderArea(), new VisitArea(), new ChatArea(), new MeArea())) {
			areas.put(a.getClass().getSimpleName(), a);
			a.register(this);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Area> T area(Class<T> c) {
		return (T) areas.get(c.getSimpleName());
	}

	public void on(String path, Handler h) {
		routes.put(path.toLowerCase(Locale.ROOT), h);
	}

	public static Map<String, Object> reply(String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("data", data == null ? "" : data);
		m.put("status", "2".equals(msg) ? "1" : "0");
		m.put("msg", msg);
		return m;
	}

	public static Map<String, Object> ok(Object data) {
		return reply("2", data);
	}

	public static Map<String, Object> fail(String msg) {
		return reply(msg, null);
	}

	/** Keeps an uploaded file and answers the address it is served at. */
	public String keepUpload(String name, byte[] data) {
		String key = uploads.size() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		synchronized (uploads) {
			uploads.put(key, data);
		}
		return base() + "/upload/" + key;
	}

	public String base() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			if (path.startsWith("/upload/")) {
				byte[] f;
				synchronized (uploads) {
					f = uploads.get(path.substring(8));
				}
				if (f == null) {
					code = 404;
					f = new byte[0];
				}
				out = f;
				type = "application/octet-stream";
			} else {
				Req r = new Req();
				parseForm(ex.getRequestURI().getRawQuery(), r);
				byte[] body = readAll(ex.getRequestBody());
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/")) {
					parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), r);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), r);
				}
				Handler h = routes.get(path.toLowerCase(Locale.ROOT));
				Object res;
				if (h == null) {
					code = 404;
					res = fail("404");
				} else {
					synchronized (this) {
						res = h.handle(r);
					}
				}
				out = (res instanceof String ? (String) res : GSON.toJson(res)).getBytes(StandardCharsets.UTF_8);
				if (res instanceof String) {
					type = "text/html; charset=utf-8";
				}
			}
		} catch (RuntimeException e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// the app's web pages (assets, file://) read the replies too
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static void parseForm(String s, Req r) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				r.p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			String name = attr(headers, "name");
			String file = attr(headers, "filename");
			if (name == null) {
				continue;
			}
			if (file == null) {
				r.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				String url = keepUpload(file, value.getBytes(StandardCharsets.ISO_8859_1));
				r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(url);
			}
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("stub server listening on " + s.base());
	}
}
