/*
 * Drives the push library's timers and its HTTP task through the dispatcher d on Robolectric's
 * clock. freshTimers clears the timers' static instances and the g flags before and after every
 * test, so no test inherits another's timer. pass advances the clock and then waits for the
 * dispatcher's worker thread. exchange runs one HTTP task against a loopback server and waits for
 * its handler.
 */
package cn.sh.ideal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sh.ideal.activity.IndexActivity;

import com.igexin.a.a.b.d;
import com.igexin.push.core.g;
import com.igexin.push.f.a.a;
import com.igexin.push.f.a.b;
import com.igexin.push.f.b.e;
import com.igexin.push.f.b.f;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The push SDK's timers, started by the app through its dispatcher, and its HTTP task. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();

	@Before
	@After
	public void freshTimers() throws Exception {
		for (Class<?> timer : new Class<?>[] {com.igexin.push.f.b.a.class, e.class}) {
			Field instance = timer.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		g.k_2 = g.l = g.m_2 = g.o = false;
		if (server != null) {
			server.stop(0);
		}
	}

	/** Lets the clock pass, then waits until the dispatcher has run what is due (and what that queued). */
	private static void pass(long millis) throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		// A run may queue more tasks, and the dispatcher sends those only after that run, so a
		// second marker waits for them as well.
		for (int round = 0; round < 2; round++) {
			final CountDownLatch done = new CountDownLatch(1);
			d.c().a(new com.igexin.a.a.d.d(0) {
				@Override
				public void a_() {
					done.countDown();
				}
			});
			d.c().d();
			assertTrue(done.await(5, TimeUnit.SECONDS));
		}
	}

	/**
	 * b() reports whether the task is due and a() counts its runs, so the test can switch runs
	 * off.
	 */
	private static class Counted implements com.igexin.push.f.b.d {
		boolean due = true;
		int runs;

		public boolean b() {
			return due;
		}

		public void a() {
			runs++;
		}

		public void a(long time) {
		}
	}

	@Test
	public void startingTheAppQueuesTheCheckTimerEverySixMinutes() throws Exception {
		Robolectric.buildActivity(IndexActivity.class).setup();
		Counted task = new Counted();
		assertTrue(com.igexin.push.f.b.a.g().a(task));
		// Adding the same task again returns false, so it is not held twice.
		assertFalse(com.igexin.push.f.b.a.g().a(task));
		// Traced: 59 s gives no run and the 60th second gives the first. After that, 359 s gives
		// none and 360 s gives the second. With due false, another 360 s gives none.
		pass(59 * 1000);
		assertEquals(0, task.runs);
		pass(1000);
		assertEquals(1, task.runs);
		pass(6 * 60 * 1000 - 1000);
		assertEquals(1, task.runs);
		pass(1000);
		assertEquals(2, task.runs);
		task.due = false;
		pass(6 * 60 * 1000);
		assertEquals(2, task.runs);
	}

	@Test
	public void keepAliveTimerConnectsHourlyThenEveryHalfHour() throws Exception {
		// The three flags are set before the activity starts. g.o is then expected to turn true in
		// the sixtieth minute and, once cleared, again in the thirtieth minute after that.
		g.k_2 = g.l = g.m_2 = true;
		Robolectric.buildActivity(IndexActivity.class).setup();
		pass(59 * 60 * 1000);
		assertFalse(g.o);
		pass(60 * 1000);
		assertTrue(g.o);
		g.o = false;
		pass(29 * 60 * 1000);
		assertFalse(g.o);
		pass(60 * 1000);
		assertTrue(g.o);
	}

	@Test
	public void delayCountsFromTheStartTime() {
		f task = new f(System.currentTimeMillis() - 10000, 60000) {
			@Override
			protected void a() {
			}
		};
		// A start 10000 ms ago with 60000 gives 60000 − 10000 = 50000; the 100 ms tolerance allows
		// for time passing between the two readings of the clock.
		assertEquals(50000, task.delay, 100);
	}

	private static class Handler extends b {
		final CountDownLatch delivered = new CountDownLatch(1);
		byte[] reply;
		Exception error;

		Handler(String url) {
			super(url);
		}

		@Override
		public void a(byte[] response) {
			// Calling the parent first keeps b's own handling of the reply before the reply is
			// stored.
			super.a(response);
			reply = response;
		}

		@Override
		public void a(Exception e) {
			error = e;
			// Both this and a_() release the latch, so exchange returns on failure as well as on
			// success.
			delivered.countDown();
		}

		@Override
		public void a_() {
			delivered.countDown();
		}
	}

	private Handler exchange(String path, byte[] bytes, byte[] stream) throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
					requests.add(ex.getRequestMethod() + " " + body);
					// Only /ok gets the reply that starts with five zeros; other paths get "no",
					// and /fail also gets status 500.
					byte[] reply = ex.getRequestURI().getPath().equals("/ok") ? "00000ok".getBytes() : "no".getBytes();
					ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
					ex.getResponseBody().write(reply);
					ex.close();
				}
			});
			server.start();
		}
		Handler handler = new Handler("http://localhost:" + server.getAddress().getPort() + path);
		handler.b(bytes);
		// A stream is written straight into b's g_2 and h fields; the recorded request shows that
		// the stream, not the bytes, was sent.
		if (stream != null) {
			Field g2 = b.class.getDeclaredField("g_2");
			g2.setAccessible(true);
			g2.set(handler, new ByteArrayInputStream(stream));
			Field h = b.class.getDeclaredField("h");
			h.setAccessible(true);
			h.set(handler, (long) stream.length);
		}
		d.c().a(new a(handler));
		d.c().d();
		assertTrue(handler.delivered.await(5, TimeUnit.SECONDS));
		return handler;
	}

	@Test
	public void httpTaskGetsOrPostsAndHandsTheReplyToItsHandler() throws Exception {
		Handler ok = exchange("/ok", null, null);
		assertNull(ok.error);
		assertTrue(ok.i);
		Handler other = exchange("/other", "bytes".getBytes(), null);
		assertEquals("no", new String(other.reply));
		assertFalse(other.i);
		exchange("/other", "bytes".getBytes(), "stream".getBytes());
		// Without bytes the task sent a GET with an empty body; with bytes, and with a stream, it
		// sent a POST carrying that content.
		assertEquals("[GET , POST bytes, POST stream]", requests.toString());
	}

	@Test
	public void httpTaskReportsAStatusOtherThan200() throws Exception {
		Handler failed = exchange("/fail", null, null);
		assertEquals("Http response code is : 500", failed.error.getMessage());
		assertNull(failed.reply);
	}
}
