/*
 * Runs the splash screen under different saved state and checks which screen it starts, how soon,
 * and what it sends. The waits rely on the splash's real timers: nextStartedWithin polls through
 * Wait, takes each started intent, and returns null when none appears in time. The login test
 * starts a JDK HttpServer on the port and path of the login URL so the splash's request lands
 * there; it keeps the raw body and answers 404 without a body. The guide test moves the ViewPager
 * directly and reads each dot's drawable resource id.
 */
package cn.sh.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.sh.ideal.Wait;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.util.DecryptMD5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start path: splash → guide on a first run, splash → main later, and the splash's checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences status() {
		return app.getSharedPreferences("status", Context.MODE_PRIVATE);
	}

	private Intent nextStartedWithin(long millis) throws Exception {
		// An AtomicReference lets the anonymous Callable hand back the intent it found.
		final AtomicReference<Intent> next = new AtomicReference<Intent>();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so a later call sees only
				// newer starts.
				next.set(shadowOf(app).getNextStartedActivity());
				return next.get() != null;
			}
		}, millis);
		return next.get();
	}

	private static void assertOpens(Class<?> expected, Intent intent) {
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), expected), intent.getComponent());
	}

	@Test
	public void firstRunShowsTheGuideOnce() throws Exception {
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertEquals("1", status().getString("notFirst", ""));
		// Together the two windows place the guide's start between about 2.5 s and 4.5 s after
		// setup: an earlier start fails the null check, and a later one fails the second wait.
		assertNull(nextStartedWithin(2500));
		assertOpens(GuideActivity.class, nextStartedWithin(2000));
	}

	@Test
	public void laterRunOpensTheMainScreen() throws Exception {
		// With notFirst already saved, the splash skips the guide.
		status().edit().putString("notFirst", "1").commit();
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertOpens(MainActivity.class, nextStartedWithin(4000));
	}

	@Test
	public void rememberedLoginSendsTheLoginRequestThenOpensTheMainScreen() throws Exception {
		// The remembered name and password are encoded with DecryptMD5.KL before they go into abc
		// and def.
		status().edit().putString("notFirst", "1").putString("loginstatus", "1")
				.putString("abc", DecryptMD5.KL("citizen")).putString("def", DecryptMD5.KL("secret")).commit();
		URL server = new URL(HttpUrl.url_user);
		final AtomicReference<String> body = new AtomicReference<String>();
		// Bound to the port and path of HttpUrl.url_user, so the app's login request reaches this
		// handler. A backlog of 0 leaves the system default.
		HttpServer login = HttpServer.create(new InetSocketAddress("localhost", server.getPort()), 0);
		login.createContext(server.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				body.set(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				// A 404 with length -1 sends no body at all.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		login.start();
		try {
			IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
			// no reply can be read without the keys: the 6 s limit then opens the main screen
			assertOpens(MainActivity.class, nextStartedWithin(8000));
			// and a login reply after that opens no second one
			Handler handler = ReflectionHelpers.getField(index, "handler");
			// Delivered straight to the splash's private handler after the main screen has already
			// started.
			handler.dispatchMessage(handler.obtainMessage(3));
			assertNull(shadowOf(app).getNextStartedActivity());
			// The body is form-encoded, with a data field followed by a sign field. If the
			// assertion fails, its message shows the body.
			assertTrue(body.get(), body.get().startsWith("data=") && body.get().contains("&sign="));
			assertEquals(app.getString(R.string.connectLong), ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in finally so that a failed assertion does not leave the port bound for the
			// next test.
			login.stop(0);
		}
	}

	@Test
	public void rootedDeviceIsWarnedAndGoesNoFurther() throws Exception {
		PackageInfo rootApp = new PackageInfo();
		rootApp.packageName = "eu.chainfire.supersu";
		// Registering this package name with the shadow package manager is what sets off the
		// splash's device check.
		shadowOf(app.getPackageManager()).installPackage(rootApp);
		status().edit().putString("notFirst", "1").commit();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设备存在风险", shadowOf(dialog).getTitle().toString());
		// The alert stops the start path: no screen starts within 4 s.
		assertNull(nextStartedWithin(4000));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(index.isFinishing());
	}

	@Test
	public void guideDotsFollowThePageAndJumpOpensTheMainScreen() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp);
		ImageView dot1 = (ImageView) guide.findViewById(R.id.guide_dot1);
		ImageView dot2 = (ImageView) guide.findViewById(R.id.guide_dot2);
		ImageView jump = (ImageView) guide.findViewById(R.id.guide_jump);

		// The page listener has already run when setCurrentItem returns, so the dots can be read
		// right away.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.blue_dot, shadowOf(dot2.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.grey_dot, shadowOf(dot1.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_jr, shadowOf(jump.getDrawable()).getCreatedFromResId());
		pager.setCurrentItem(0);
		assertEquals(R.drawable.blue_dot, shadowOf(dot1.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_tg, shadowOf(jump.getDrawable()).getCreatedFromResId());

		assertFalse(guide.isFinishing());
		// The jump image both finishes the guide and starts the main screen.
		jump.performClick();
		assertTrue(guide.isFinishing());
		assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());
	}
}
