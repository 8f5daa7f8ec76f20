/*
 * Stand-in for the city hotline's server (the real one can't be had): serves the app's plain
 * endpoints (url_imgs, url_cms) from the data files in stubs/server/data, and the web tile's plain
 * page (url_ddt); the encrypted endpoints are not served (their requests can't be read without the
 * keys).
 */
package hotline.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.sh.ideal.posthttp.HttpUrl;

public class HotlineServer {

	private static final int PAGE_SIZE = 20;

	private final HttpServer server;
	private final ExecutorService executor;
	private final File dataDir = new File(System.getProperty("hotline.server.data", "stubs/server/data"));

	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/** The paths (below the server address) of the requests received so far, in order. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	private final Map<String, byte[]> unserved = new ConcurrentHashMap<String, byte[]>();

	/** The body of the last request to a path it does not serve (the encrypted endpoints), e.g. a multipart form; or null. */
	public byte[] unservedBody(String path) {
		return unserved.get(path);
	}

	/** When a request last had a reply other than 200 (the app's posters try it again after half a second, twice). */
	private volatile long lastFailed;

	private HotlineServer(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
	}

	/** Binds to the port and path of HttpUrl.SERVER on the loopback address. */
	public static HotlineServer start() throws IOException {
		URL url = new URL(HttpUrl.SERVER);
		final String prefix = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
		// The JDK's HttpServer binds through ServerSocketChannel, which sets SO_REUSEADDR on
		// Linux/macOS, so a restart right after stop() can bind the port again.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
		ExecutorService executor = Executors.newCachedThreadPool();
		final HotlineServer hotline = new HotlineServer(server, executor);
		server.createContext(prefix, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					hotline.received.add(ex.getRequestURI().getPath().substring(prefix.length()));
					hotline.handle(ex, ex.getRequestURI().getPath().substring(prefix.length()));
				} catch (JSONException e) {
					send(ex, 400, "text/plain; charset=utf-8", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
				} finally {
					if (ex.getResponseCode() != 200) {
						hotline.lastFailed = System.currentTimeMillis();
					}
					ex.close();
				}
			}
		});
		server.setExecutor(executor);
		server.start();
		return hotline;
	}

	/**
	 * Waits until a second has passed since the last failed reply, so that its tries again come
	 * here, and lets open exchanges finish (for up to a second): else a client would send its
	 * request again to the next server on this port.
	 */
	public void stop() {
		while (System.currentTimeMillis() - lastFailed < 1000) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		server.stop(1);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex, String path) throws IOException, JSONException {
		String method = ex.getRequestMethod();
		if (method.equals("POST") && path.equals("imgs")) {
			JSONObject req = formData(ex);
			JSONObject imgs = new JSONObject(readData("imgs.json"));
			String channel = req.optString("channelId", "");
			JSONArray files = imgs.getJSONObject("channels").optJSONArray(channel.isEmpty() ? imgs.getString("default") : channel);
			JSONArray list = new JSONArray();
			for (int i = 0; files != null && i < files.length(); i++) {
				list.put(new JSONObject().put("img", HttpUrl.SERVER + "files/" + files.getString(i)));
			}
			sendJson(ex, new JSONObject().put("errorcode", 0).put("ImgList", list));
		} else if (method.equals("POST") && path.equals("cms")) {
			JSONObject req = formData(ex);
			String channel = req.optString("channelId", "");
			int page = 1;
			try {
				page = Math.max(1, Integer.parseInt(req.optString("pageNo", "").trim()));
			} catch (NumberFormatException e) {
				// empty or non-numeric: page 1
			}
			JSONArray notices = new JSONArray(readData("notices.json"));
			JSONArray list = new JSONArray();
			int index = 0;
			for (int i = 0; i < notices.length(); i++) {
				JSONObject n = notices.getJSONObject(i);
				if (!n.getString("channelId").equals(channel)) {
					continue;
				}
				if (index >= (page - 1) * PAGE_SIZE && index < page * PAGE_SIZE) {
					JSONObject detail = new JSONObject().put("title", n.getString("title")).put("date", n.getString("date"))
							.put("shortTitle", n.getString("shortTitle")).put("Recommend", n.getString("Recommend"))
							.put("url", HttpUrl.SERVER + "notice/" + n.getString("id"));
					list.put(new JSONObject().put("detail", detail));
				}
				index++;
			}
			sendJson(ex, new JSONObject().put("errorcode", 0).put("commentList", list));
		} else if (method.equals("GET") && path.startsWith("files/")) {
			String name = path.substring("files/".length());
			File file = new File(dataDir, name);
			if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !name.endsWith(".png") || !file.isFile()) {
				notFound(ex);
			} else {
				send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
			}
		} else if (method.equals("GET") && path.startsWith("notice/")) {
			String id = path.substring("notice/".length());
			JSONArray notices = new JSONArray(readData("notices.json"));
			for (int i = 0; i < notices.length(); i++) {
				JSONObject n = notices.getJSONObject(i);
				if (n.getString("id").equals(id)) {
					String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(n.getString("title"))
							+ "</title></head>\n<body><h1>" + escape(n.getString("title")) + "</h1>\n<p>" + escape(n.getString("date"))
							+ "</p>\n<p>" + escape(n.getString("body")) + "</p></body></html>\n";
					send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			notFound(ex);
		} else if (method.equals("GET") && path.equals("ddt")) {
			sendDdt(ex);
		} else if (method.equals("GET") && path.startsWith("shanghai/")) {
			sendMapData(ex, path);
		} else {
			unserved.put(path, ex.getRequestBody().readAllBytes());
			notFound(ex);
		}
	}

	/** The map demo's data update (DatUpdate): its list (XML) and the data files, from data/shanghai. */
	private void sendMapData(HttpExchange ex, String path) throws IOException {
		File file = new File(dataDir, path);
		if (path.contains("..") || path.contains("\\") || !file.isFile()) {
			notFound(ex);
		} else {
			send(ex, 200, path.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream", Files.readAllBytes(file.toPath()));
		}
	}

	/** The web tile's page (url_ddt): a plain page. */
	private static void sendDdt(HttpExchange ex) throws IOException {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>点点通</title></head>\n"
				+ "<body><h1>点点通</h1><p>12345市民服务热线</p></body></html>\n";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The JSON object in the form field "data" of a url-encoded body (empty if there is none). */
	private static JSONObject formData(HttpExchange ex) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		for (String field : new String(out.toByteArray(), StandardCharsets.US_ASCII).split("&")) {
			int eq = field.indexOf('=');
			if (eq > 0 && URLDecoder.decode(field.substring(0, eq), "UTF-8").equals("data")) {
				String value = URLDecoder.decode(field.substring(eq + 1), "UTF-8");
				return value.trim().isEmpty() ? new JSONObject() : new JSONObject(value);
			}
		}
		return new JSONObject();
	}

	private String readData(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
