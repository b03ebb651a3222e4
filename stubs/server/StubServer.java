// Stands in for the app's web server: every URL base of ApiConfig on one local port, dispatched by `action`.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	/** One action: answers a JSONObject (or a String sent as is). */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** One request: the path, the query/form/multipart fields, and the uploaded files. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		Req(String path) {
			this.path = path;
		}

		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		public int getInt(String key, int fallback) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		public double getDouble(String key, double fallback) {
			try {
				return Double.parseDouble(get(key).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	static final Map<String, Handler> actions = new HashMap<String, Handler>();
	private static HttpServer http;
	public static String base = "http://127.0.0.1:18089";

	/** Registers an action for every path, or for one path when the name is "/path action". */
	public static void on(String action, Handler handler) {
		actions.put(action, handler);
	}

	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			File config = new File("src/main/res/raw/config");
			if (config.exists()) {
				for (String line : Files.readAllLines(config.toPath(), StandardCharsets.UTF_8)) {
					if (line.startsWith("server=")) {
						base = line.substring(7).trim();
					}
				}
			}
			int port = Integer.parseInt(base.replaceAll(".*:(\\d+).*", "$1"));
			Store.load();
			// One area that fails to register (a file still being written) leaves the others answering.
			for (Runnable area : new Runnable[] { HomeActions::register, AccountActions::register, VenueActions::register,
					OrderActions::register, WalletActions::register, CoachActions::register, CourseActions::register,
					ActivityActions::register, ForumActions::register }) {
				try {
					area.run();
				} catch (Throwable t) {
					System.out.println("[stub] an area failed to register: " + t);
				}
			}
			// Another process may hold the port for a while (a parallel test run): wait for it, up to two minutes.
			for (long giveUp = System.currentTimeMillis() + 120000; http == null;) {
				try {
					http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				} catch (java.net.BindException e) {
					if (System.currentTimeMillis() > giveUp) {
						throw e;
					}
					Thread.sleep(500);
				}
			}
			http.createContext("/", StubServer::serve);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			System.out.println("[stub] listening on " + base);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		start();
	}

	static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.contains("/static/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (name.endsWith(".html")) {
					send(ex, ("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
				} else {
					send(ex, Store.uploads.containsKey(name) ? Store.uploads.get(name) : png(name), "image/png");
				}
				return;
			}
			Req req = new Req(path.replaceAll("/+$", ""));
			parse(ex.getRequestURI().getRawQuery(), req);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("multipart/")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
			} else if (body.length > 0) {
				parse(new String(body, StandardCharsets.UTF_8), req);
			}
			String action = req.get("action");
			Handler handler = actions.get(req.path + " " + action);
			if (handler == null) {
				handler = actions.get(action);
			}
			Object answer;
			synchronized (Store.class) {
				answer = handler == null ? fail("9999", -1, "unknown action " + action) : handler.handle(req);
			}
			String text = answer.toString();
			System.out.println("[stub] " + ex.getRequestMethod() + " " + req.path + " " + req.params.keySet().stream()
					.filter(k -> !k.matches("utm_source|utm_medium|app_version|client_time|system_version|api_sign"))
					.map(k -> k + "=" + req.params.get(k)).reduce((a, b) -> a + "&" + b).orElse("")
					+ (req.files.isEmpty() ? "" : " files=" + req.files.keySet()) + " -> "
					+ (text.length() > 160 ? text.substring(0, 160) + "..." : text));
			send(ex, text.getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, fail("9998", -1, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8),
						"application/json;charset=utf-8");
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, byte[] bytes, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void parse(String query, Req req) throws Exception {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Splits a multipart body: text parts become params, parts with a filename become files. */
	static void multipart(byte[] body, String boundary, Req req) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4).replaceAll("\r\n$", "");
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				req.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A small solid PNG whose colour follows the name. */
	static byte[] png(String name) throws Exception {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Success: status "0000" (status screens) and code 0 (code screens), data when given. */
	public static JSONObject ok(Object data) throws Exception {
		JSONObject answer = new JSONObject().put("status", "0000").put("code", 0).put("msg", "成功");
		return data == null ? answer : answer.put("data", data);
	}

	public static JSONObject fail(String status, int code, String msg) {
		try {
			return new JSONObject().put("status", status).put("code", code).put("msg", msg).put("message", msg).put("err", code)
					.put("errcode", code);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** One page of a list: page counts from 1, count defaults to 10. */
	public static JSONArray page(JSONArray list, Req req) throws Exception {
		int count = req.getInt("count", 10);
		int from = (Math.max(req.getInt("page", 1), 1) - 1) * count;
		JSONArray out = new JSONArray();
		for (int i = from; i < list.length() && i < from + count; i++) {
			out.put(list.get(i));
		}
		return out;
	}
}
