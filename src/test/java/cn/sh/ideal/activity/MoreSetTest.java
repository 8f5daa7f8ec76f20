/*
 * Opens the settings screen the way a user does, from a tap on the main screen, and checks the
 * push switch and the cache clearing against preferences, files and the local test server. Each
 * test starts its own HotlineServer in setUp. open() keeps the built screen in a field, so that
 * tearDown can cancel the timer that screen started, by reflection, before the server stops and
 * the application's onCreate runs again. The push test also cancels that timeout between its two
 * taps.
 */
package cn.sh.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import cn.sh.ideal.Wait;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.util.GetSDPath;

import hotline.server.HotlineServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the main screen: the push switch and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class MoreSetTest {

	private final HotlineApplication app = (HotlineApplication) RuntimeEnvironment.getApplication();
	private HotlineServer server;
	private MoreSetActivity settings;

	@Before
	public void setUp() throws Exception {
		server = HotlineServer.start();
	}

	@After
	public void tearDown() throws Exception {
		cancelTimeout();
		server.stop();
		app.onCreate();
	}

	/** Each push request starts a 30 s timeout; a later test must not get its message. */
	private void cancelTimeout() throws Exception {
		// Reads the private field by reflection. A screen whose timer was never set leaves it
		// null, hence the check below.
		Field timer = MoreSetActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		if (timer.get(settings) != null) {
			((Timer) timer.get(settings)).cancel();
		}
	}

	private MoreSetActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_more_set).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Stored before returning so that cancelTimeout can reach this screen's timer.
		return settings = Robolectric.buildActivity(MoreSetActivity.class, intent).setup().get();
	}

	private static int image(ImageView view) {
		// The resource id the background drawable was created from, so an assertion can name the
		// drawable instead of comparing bitmaps.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pushSwitchFollowsTheSettingAndFlipsOnTap() throws Exception {
		// Set before the screen is built, so the switch shows the on image as soon as it opens.
		app.setDisturb(1);
		ImageView toggle = (ImageView) open().findViewById(R.id.btn_disturb);
		assertEquals(R.drawable.more_set_kai, image(toggle));

		toggle.performClick();
		assertEquals(R.drawable.more_set_guan, image(toggle));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		// The tap writes the new state to these preferences at once, before any reply comes back.
		assertTrue(app.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).getBoolean("pushOn", false));
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.received().contains("system");
			}
		}, 5000));
		// Cancels the first request's timeout before the second tap starts another one.
		cancelTimeout();

		toggle.performClick();
		assertEquals(R.drawable.more_set_kai, image(toggle));
	}

	@Test
	public void clearCacheDeletesThePhotosAndResetsTheStatus() throws Exception {
		File folder = new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/");
		folder.mkdirs();
		// Creates picture1.jpg to picture3.jpg, so the folder is not empty when the cache is
		// cleared.
		for (int i = 1; i < 4; i++) {
			assertTrue(new File(folder, "picture" + i + ".jpg").createNewFile());
		}
		SharedPreferences status = app.getSharedPreferences("status", Context.MODE_PRIVATE);
		status.edit().putString("loginstatus", "1").putString("username", "zhang").commit();

		open().findViewById(R.id.btn_recycle_memory).performClick();
		assertFalse(folder.exists());
		assertEquals("0", status.getString("loginstatus", null));
		assertEquals("1", status.getString("notFirst", null));
		assertFalse(status.contains("username"));
		assertEquals(app.getString(R.string.cleanSuc), ShadowToast.getTextOfLatestToast());
	}
}
