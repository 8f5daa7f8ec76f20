/*
 * Tests the log-in screen, the main-screen entries gated by the log-in flag, and help and
 * feedback, against a local HotlineServer with sends recorded by ShadowEncrypt. It also holds the
 * static helpers quiet, settle and reached that the other test classes import to wait on the
 * server. setUp clears the recorded sends and starts the server; tearDown waits for it to go
 * quiet, dismisses the loading dialog and destroys the ImageLoader.
 */
package cn.sh.ideal.activity.loginregister;

import static cn.sh.ideal.activity.loginregister.RegisterTest.sent;
import static cn.sh.ideal.activity.loginregister.RegisterTest.tap;
import static cn.sh.ideal.activity.loginregister.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.Wait;
import cn.sh.ideal.activity.MainActivity;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.aboutus.FeedbackActivity;
import cn.sh.ideal.activity.aboutus.HelpFeedbackActivity;
import cn.sh.ideal.activity.appealsearch.TransactQueryActivity;
import cn.sh.ideal.activity.appealsubmit.AppealSubmitFirstActivity;
import cn.sh.ideal.activity.appealsubmit.AppealSubmitNewsActivity;
import cn.sh.ideal.activity.ideal.ChooseColumn;
import cn.sh.ideal.activity.ideal.IdealAct;
import cn.sh.ideal.activity.personcenter.PersonCenterActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.util.AppUtil;
import cn.sh.ideal.view.MyLoading;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import hotline.server.HotlineServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Log-in, the main screen's entries behind it, and help & feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypt.class)
public class LoginTest {

	private final HotlineApplication app = (HotlineApplication) RuntimeEnvironment.getApplication();
	private HotlineServer server;

	@Before
	public void setUp() throws Exception {
		ShadowEncrypt.sent.clear();
		server = HotlineServer.start();
	}

	@After
	public void tearDown() throws Exception {
		quiet(server);
		MyLoading.getLoadingDialog(app).dismiss();
		ImageLoader.getInstance().destroy();
	}

	/** Lets the posters' retries of unserved requests end, so none reaches the next test's server. */
	public static void quiet(HotlineServer server) throws InterruptedException {
		// settle has to come first, so that retries still arriving land on this server before it
		// stops.
		settle(server);
		server.stop();
	}

	/** Waits (up to 4 s) until no more requests reach the server, the posters' retries included. */
	public static void settle(HotlineServer server) throws InterruptedException {
		// seen starts at -1, so the first pass always runs; each pass records the count and sleeps
		// 800 ms. The loop ends as soon as a pass sees no change, or after five passes. For
		// example, with 3 requests already in and no more coming, one 800 ms sleep suffices;
		// steady traffic ends it at 4 s.
		for (int seen = -1, waited = 0; seen != server.received().size() && waited < 4000; waited += 800) {
			seen = server.received().size();
			Thread.sleep(800);
		}
	}

	/** Waits until a request to that path (below the server address) has reached the server. */
	public static void reached(final HotlineServer server, final String path) throws Exception {
		// The path is the assertion's message; contains needs a received path equal to it, polled
		// for up to 8 s.
		assertTrue(path, Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.received().contains(path);
			}
		}, 8000));
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void loginChecksBothFieldsThenSendsTheLogin() throws Exception {
		// opened straight away, without the start screen: push has not registered, so the app holds the client id
		ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
		app.setClientid("cid-1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The user name is checked before the password.
		assertEquals(login.getString(R.string.IDNull), tap(login, R.id.btn_login));
		type(login, R.id.login_username, "zhangsan");
		assertEquals(login.getString(R.string.PWDNull), tap(login, R.id.btn_login));
		type(login, R.id.login_password, "secret88");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		JSONObject sent = sent(server, "userLogin");
		reached(server, "user");
		assertEquals("zhangsan", sent.getString("userName"));
		assertEquals("secret88", sent.getString("passWord"));
		// deviceId comes from AppUtil.getDeviceUuid for the screen.
		assertEquals(AppUtil.getDeviceUuid(login), sent.getString("deviceId"));
		// The timestamp has 13 digits, the size of a current time in milliseconds.
		assertTrue(sent.getString("tstamp").matches("\\d{13}"));
		assertEquals("cid-1", sent.getString("token"));
		// no reply can be read (blank keys): not logged in, the screen stays
		assertFalse(app.getLoginstatus());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberToggleLinksAndBack() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ImageView remember = (ImageView) login.findViewById(R.id.login_status);
		login.findViewById(R.id.loginstatus).performClick();
		// Each tap flips the remember icon between select and select_able.
		assertEquals(R.drawable.select, shadowOf(remember.getDrawable()).getCreatedFromResId());
		login.findViewById(R.id.loginstatus).performClick();
		assertEquals(R.drawable.select_able, shadowOf(remember.getDrawable()).getCreatedFromResId());
		login.findViewById(R.id.forget_password).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(), next().getComponent().getClassName());
		login.findViewById(R.id.btn_register).performClick();
		assertEquals(RegisterPhoneActivity.class.getName(), next().getComponent().getClassName());
		login.findViewById(R.id.btn_login_back).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void mainScreenEntriesGoThroughTheLoginCheck() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] entries = {R.id.main_appeal_news, R.id.main_transact_query, R.id.main_person_center, R.id.main_golden_idea, R.id.main_complain};
		// Parallel arrays: entry i, logged out, sets intentfrom to intentfrom[i] and opens the
		// log-in; logged in, it opens screens[i]. For example main_person_center gives 5 and
		// PersonCenterActivity.
		int[] intentfrom = {1, 2, 5, 7, 8};
		Class<?>[] screens = {AppealSubmitNewsActivity.class, TransactQueryActivity.class, PersonCenterActivity.class, IdealAct.class, IdealAct.class};
		for (int i = 0; i < entries.length; i++) {
			// The flag is reset on every pass so each entry is first checked logged out.
			app.setLoginstatus(false);
			main.findViewById(entries[i]).performClick();
			assertEquals(intentfrom[i], app.getIntentfrom());
			assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
			app.setLoginstatus(true);
			main.findViewById(entries[i]).performClick();
			Intent open = next();
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			if (screens[i] == IdealAct.class) {
				// Both idea entries open IdealAct: intentfrom 7 sets is_ideal true with title
				// 金点子信息, and 8 sets false with 找茬吐槽信息.
				assertEquals(intentfrom[i] == 7, open.getBooleanExtra("is_ideal", false));
				assertEquals(intentfrom[i] == 7 ? "金点子信息" : "找茬吐槽信息", open.getStringExtra("title"));
			}
		}
		// appeal submission and column ideas open at once: their forms ask for the log-in on submit
		app.setLoginstatus(false);
		main.findViewById(R.id.main_appeal_submit).performClick();
		assertEquals(AppealSubmitFirstActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.main_column).performClick();
		assertEquals(ChooseColumn.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void helpFeedbackLogsInFirstThenFeedbackSendsTheText() throws Exception {
		HelpFeedbackActivity help = Robolectric.buildActivity(HelpFeedbackActivity.class).setup().get();
		help.findViewById(R.id.btn_help_feedback).performClick();
		// Logged out, the feedback button sets intentfrom to 4 and opens the log-in.
		assertEquals(4, app.getIntentfrom());
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		app.setLoginstatus(true);
		help.findViewById(R.id.btn_help_feedback).performClick();
		Intent open = next();
		assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());

		// The user name is set before the feedback screen is built, and its send is expected to
		// carry it.
		app.setUsername("zhangsan");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		type(feedback, R.id.feedback_content, "希望增加夜间服务");
		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		// Feedback is sent as addfeedback, to the server path system.
		JSONObject sent = sent(server, "addfeedback");
		reached(server, "system");
		assertEquals("zhangsan", sent.getString("username"));
		assertEquals("希望增加夜间服务", sent.getString("content"));
	}
}
