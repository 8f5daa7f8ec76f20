package cn.sh.ideal.posthttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.sh.ideal.Wait;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The posters against a loopback server: replies come back on the main thread, errors to onError. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {

	private HttpServer server;
	private String base;
	private final AtomicReference<String> received = new AtomicReference<String>();
	private final AtomicReference<Object> result = new AtomicReference<Object>();

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				received.set(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				String path = exchange.getRequestURI().getPath();
				byte[] body = path.equals("/echo") ? received.get().getBytes("UTF-8")
						: path.equals("/bytes") ? new byte[] {0, (byte) 0xff, (byte) 0x89, 'P', 'N', 'G'}
						: "no such endpoint".getBytes("UTF-8");
				exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void awaitResult() throws Exception {
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result.get() != null;
			}
		}, 5000));
	}

	private HttpPostNoRsa.PostNoRsaListener recorder() {
		return new HttpPostNoRsa.PostNoRsaListener() {
			@Override
			public void onSuccess(String body) {
				result.set((Looper.myLooper() == Looper.getMainLooper() ? "main:" : "other:") + body);
			}

			@Override
			public void onError(String error) {
				result.set("error:" + error);
			}
		};
	}

	@Test
	public void plainPosterSendsTheJsonAndHandsTheBodyOverOnTheMainThread() throws Exception {
		new HttpPostNoRsa(recorder()).Uploadpost(new JSONObject().put("channelId", "107").put("pageNo", "2"), base + "/echo");
		awaitResult();
		String sent = URLDecoder.decode(received.get().substring("data=".length()), "UTF-8");
		assertEquals("107", new JSONObject(sent).getString("channelId"));
		assertEquals("main:" + received.get(), result.get());
	}

	@Test
	public void httpErrorGoesToOnError() throws Exception {
		new HttpPostNoRsa(recorder()).Uploadpost(new JSONObject(), base + "/missing");
		awaitResult();
		assertTrue(result.get().toString(), result.get().toString().startsWith("error:"));
	}

	@Test
	public void bytePosterHandsOverTheRawBytes() throws Exception {
		new HttpPostNoFile(new HttpPostNoFile.PostByteListener() {
			@Override
			public void onSuccess(byte[] bytes) {
				result.set(bytes);
			}

			@Override
			public void onError(String error) {
				result.set(error);
			}
		}).UploadpostByte(new JSONObject().put("id", "1"), base + "/bytes");
		awaitResult();
		assertArrayEquals(new byte[] {0, (byte) 0xff, (byte) 0x89, 'P', 'N', 'G'}, (byte[]) result.get());
		assertTrue(received.get(), received.get().startsWith("data=") && received.get().contains("&sign="));
	}

	@Test
	public void filePosterSendsTheFieldsAndEachFileInOneMultipartRequest() throws Exception {
		File one = File.createTempFile("picture1", ".jpg");
		File two = File.createTempFile("picture2", ".jpg");
		Files.write(one.toPath(), "first photo".getBytes("UTF-8"));
		Files.write(two.toPath(), "second photo".getBytes("UTF-8"));
		HttpPostFile.PostListener listener = new HttpPostFile.PostListener() {
			@Override
			public void onSuccess(String body) {
				result.set((Looper.myLooper() == Looper.getMainLooper() ? "main:" : "other:") + body);
			}

			@Override
			public void onError(String error) {
				result.set("error:" + error);
			}
		};
		new HttpPostFile(listener).Uploadpost(Arrays.asList(one, two), new JSONObject().put("callMethod", "saveRpinfo"), base + "/echo");
		awaitResult();
		String body = received.get();
		assertEquals("main:" + body, result.get());
		assertTrue(body, body.contains("name=\"data\"") && body.contains("name=\"sign\""));
		int first = body.indexOf("filename=\"" + one.getName() + "\"");
		assertTrue(body, first > 0 && first < body.indexOf("first photo")
				&& body.contains("filename=\"" + two.getName() + "\"") && body.contains("second photo"));

		result.set(null);
		new HttpPostFile(listener).Uploadpost(Arrays.<File>asList(), new JSONObject(), base + "/missing");
		awaitResult();
		assertEquals("error:no such endpoint", result.get());
	}
}
