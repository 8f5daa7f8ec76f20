/*
 * Runs the app's posters against a real HTTP server on a free loopback port, and listener
 * callbacks fill one shared result slot that each test polls. The server records each request body
 * and replies by path: fixed bytes for /bytes and text otherwise, with status 404 only for
 * /missing. Each test gets its own server, which is stopped afterwards.
 */
package cn.sh.ideal.posthttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sh.ideal.Wait;
import cn.sh.ideal.util.HTTPConnector;
import cn.sh.ideal.util.KeyValuePair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The posters against a loopback server: an HTTP error goes to onError, a byte reply is handed over raw, an unreadable upload fails. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {

	private HttpServer server;
	private String base;
	/**
	 * Written on the server's handler thread and read on the test thread, hence an atomic
	 * reference.
	 */
	private final AtomicReference<String> received = new AtomicReference<String>();
	/**
	 * Filled from poster callbacks that may run off the test thread; null means nothing has
	 * arrived yet, which awaitResult relies on.
	 */
	private final AtomicReference<Object> result = new AtomicReference<Object>();

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				received.set(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				String path = exchange.getRequestURI().getPath();
				byte[] body = path.equals("/bytes") ? new byte[] {0, (byte) 0xff, (byte) 0x89, 'P', 'N', 'G'}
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

	/**
	 * Fails unless some callback fills result within the 5000 limit passed to Wait.until.
	 */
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
				result.set(body);
			}

			@Override
			public void onError(String error) {
				result.set("error:" + error);
			}
		};
	}

	@Test
	public void httpErrorGoesToOnError() throws Exception {
		new HttpPostNoRsa(recorder()).Uploadpost(new JSONObject(), base + "/missing");
		awaitResult();
		assertTrue(result.get().toString(), result.get().toString().startsWith("error:"));
	}

	@Test
	public void anUploadWhoseFileCantBeReadIsAFailure() {
		// The file does not exist, and the test expects key -1 rather than an exception.
		KeyValuePair<Integer, String> reply = HTTPConnector.transfer(null, base + "/upload", "POST", null, null, null,
				new File("no-such-photo.jpg"), null, 0, false);
		assertEquals(-1, (int) reply.getKey());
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
		// The reply holds 0 and 0xff, which are never valid in UTF-8, so a match shows the bytes
		// were handed over without a string conversion.
		assertArrayEquals(new byte[] {0, (byte) 0xff, (byte) 0x89, 'P', 'N', 'G'}, (byte[]) result.get());
		// The request body is form text: a data field first, then a sign field.
		assertTrue(received.get(), received.get().startsWith("data=") && received.get().contains("&sign="));
	}
}
