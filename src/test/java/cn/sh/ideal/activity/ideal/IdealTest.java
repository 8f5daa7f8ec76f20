/*
 * Tests the idea and complaint form, the column chooser, the notes screen, the column form and the
 * contacts form against a local HotlineServer, with requests recorded by ShadowEncrypt. The tap,
 * type and sent helpers from RegisterTest, with reached and quiet from LoginTest, drive the fields
 * and check what was sent; PickerTest.pickInto chooses a region through SelectListItemActivity.
 * Each form test first submits with no user id and expects a log-in request, then feeds log-in
 * results back through assertLoginBackedOutThenDone before walking the form's checks in order.
 * setUp clears the recorded sends and starts the server; tearDown waits for it to go quiet and
 * dismisses the loading dialog.
 */
package cn.sh.ideal.activity.ideal;

import static cn.sh.ideal.activity.loginregister.LoginTest.quiet;
import static cn.sh.ideal.activity.loginregister.LoginTest.reached;
import static cn.sh.ideal.activity.loginregister.RegisterTest.sent;
import static cn.sh.ideal.activity.loginregister.RegisterTest.tap;
import static cn.sh.ideal.activity.loginregister.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.loginregister.LoginActivity;
import cn.sh.ideal.activity.model.PickerTest;
import cn.sh.ideal.activity.model.SelectListItemActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.view.MyLoading;

import hotline.server.HotlineServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Golden ideas and complaints, the column ideas (columns, notes, form) and the contacts form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypt.class)
public class IdealTest {

	/**
	 * The Robolectric application cast to the app's own class, whose user id, log-in flag and
	 * intentfrom the tests set and read.
	 */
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
	}

	/**
	 * Builds IdealAct with the is_ideal flag given; the title extra is the complaint title even
	 * when the flag is true.
	 */
	private static IdealAct form(boolean ideal) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), IdealAct.class).putExtra("title", "找茬吐槽信息").putExtra("is_ideal", ideal);
		return Robolectric.buildActivity(IdealAct.class, open).setup().get();
	}

	@Test
	public void ideaFormAsksForTheLoginThenChecksInOrderUpToTheTitleLimit() throws Exception {
		IdealAct form = form(false);
		assertEquals("找茬吐槽信息", ((TextView) form.findViewById(R.id.title_tv)).getText().toString());
		int submit = R.id.btn_ideal_submit;
		// Each tap's result is compared with the message of the first check still failing; null is
		// expected once every check passes.
		assertEquals(form.getString(R.string.logOut), tap(form, submit));
		ShadowActivity.IntentForResult login = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The log-in is started for a result with request code 8, and the app's intentfrom is set
		// to 11.
		assertEquals(8, login.requestCode);
		assertEquals(11, app.getIntentfrom());
		assertLoginBackedOutThenDone(form, login, form.getString(R.string.titleNull));

		assertEquals(form.getString(R.string.titleNull), tap(form, submit));
		type(form, R.id.title_et, "公园厕所太少");
		assertEquals(form.getString(R.string.phoneNull), tap(form, submit));
		type(form, R.id.ideal_submit_mobile, "13812345678");
		assertEquals(form.getString(R.string.areaNull), tap(form, submit));
		// Chooses a region through the picker screen; the complaint sent below is expected to
		// carry relArea 1142.
		PickerTest.pickInto(form, R.id.ideal_submit_event_region, SelectListItemActivity.class, "2", R.string.selectAddress, 2, 5);
		assertEquals(form.getString(R.string.addressnotNull), tap(form, submit));
		type(form, R.id.ideal_submit_event_address, "世纪公园");
		assertEquals(form.getString(R.string.contentEmpty), tap(form, submit));
		type(form, R.id.content_et, "建议增设两处公共厕所");
		// 51 characters trip the title limit and 50 pass, so the limit is 50.
		type(form, R.id.title_et, new String(new char[51]).replace('\0', '长'));
		assertEquals(form.getString(R.string.titlelimit), tap(form, submit));
		type(form, R.id.title_et, new String(new char[50]).replace('\0', '长'));
		assertEquals(null, tap(form, submit));
		// With is_ideal false, the form sends saveComplain to the complain path.
		JSONObject complaint = sent(server, "saveComplain");
		assertEquals("1142", complaint.getString("relArea"));
		assertEquals("世纪公园", complaint.getString("relAddress"));
		reached(server, "complain");

		// The same steps with is_ideal true send saveGoldenIdea to the goldenIdea path instead.
		IdealAct idea = form(true);
		type(idea, R.id.title_et, "公园厕所太少");
		type(idea, R.id.ideal_submit_mobile, "13812345678");
		PickerTest.pickInto(idea, R.id.ideal_submit_event_region, SelectListItemActivity.class, "2", R.string.selectAddress, 2, 5);
		type(idea, R.id.ideal_submit_event_address, "世纪公园");
		type(idea, R.id.content_et, "建议增设两处公共厕所");
		idea.findViewById(R.id.btn_ideal_submit).performClick();
		sent(server, "saveGoldenIdea");
		reached(server, "goldenIdea");
	}

	/** Backing out of the log-in leaves the form as it is; a log-in goes on with the submit. */
	private void assertLoginBackedOutThenDone(Activity form, ShadowActivity.IntentForResult login, String check) {
		// With no user id, a cancelled result starts no further log-in and leaves the form as it
		// is.
		shadowOf(form).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(form).getNextStartedActivityForResult());
		// Once a user id is set, the same cancelled result carries on with the submit, so the user
		// id decides and not the result code; the toast reset makes the latest toast this submit's
		// first failing check.
		app.setUserid("u7");
		ShadowToast.reset();
		shadowOf(form).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(check, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void columnsLeadToTheNotesWhoseButtonCountsDownAfterTheLastLine() {
		ChooseColumn columns = Robolectric.buildActivity(ChooseColumn.class).setup().get();
		GridView grid = (GridView) columns.findViewById(R.id.grid_view);
		// Two columns; position 1 is named 优化营商环境 and passes channel id 43587 to the notes screen.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("优化营商环境", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.column_name)).getText().toString());
		shadowOf(grid).performItemClick(1);
		Intent notes = shadowOf(columns).getNextStartedActivity();
		assertEquals("43587", notes.getStringExtra("CHANNEL_ID"));

		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class, notes).setup().get();
		Button sure = (Button) attention.findViewById(R.id.btn_sure);
		ScrollView scroll = (ScrollView) attention.findViewById(R.id.scrollView);
		// Before the notes are scrolled to the end, the button stays disabled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sure.isEnabled());
		// Scrolling by the content's full height reaches the last line.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// 1.5 s after reaching the end, the label shows 9 and the button is still disabled; 10 s
		// later it is enabled with its plain label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("确定(9)", sure.getText().toString());
		assertFalse(sure.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(sure.isEnabled());
		assertEquals("确定", sure.getText().toString());
		// The button opens the column form with the same channel id and finishes the notes screen.
		sure.performClick();
		Intent post = shadowOf(attention).getNextStartedActivity();
		assertEquals(ColumnPostIdealActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("43587", post.getStringExtra("CHANNEL_ID"));
		assertTrue(attention.isFinishing());
	}

	@Test
	public void columnFormTakesThePickedRegionChecksTheTextsAndSendsTheAdvice() throws Exception {
		Intent open = new Intent(app, ColumnPostIdealActivity.class).putExtra("title", "金点子").putExtra("CHANNEL_ID", "43588");
		ColumnPostIdealActivity form = Robolectric.buildActivity(ColumnPostIdealActivity.class, open).setup().get();
		assertEquals(form.getString(R.string.logOut), tap(form, R.id.btn_appeal_next));
		// Back from the log-in, the first failing check of this form is the real name.
		assertLoginBackedOutThenDone(form, shadowOf(form).getNextStartedActivityForResult(), "姓名不能为空");
		PickerTest.pickInto(form, R.id.appeal_submit_region, SelectListItemActivity.class, "1", R.string.selectArea, 2, 5);
		// The picked region's name is shown in the region field.
		assertEquals("徐汇区", ((TextView) form.findViewById(R.id.appeal_submit_region)).getText().toString());

		int submit = R.id.btn_appeal_next;
		assertEquals("姓名不能为空", tap(form, submit));
		type(form, R.id.appeal_submit_realname, "张三");
		assertEquals("联系号码不能为空", tap(form, submit));
		type(form, R.id.appeal_submit_mobile, "13812345678");
		assertEquals("标题不得为空", tap(form, submit));
		type(form, R.id.appeal_submit_title, "夜市");
		assertEquals("内容不能为空", tap(form, submit));
		type(form, R.id.appeal_content, "开放夜市");
		// Content under 50 characters is rejected; exactly 50 characters pass.
		assertEquals("内容不得少于50字", tap(form, submit));
		type(form, R.id.appeal_content, new String(new char[50]).replace('\0', '夜'));
		assertEquals(null, tap(form, submit));
		reached(server, "postColumn");
		// The last recorded send is the column post; its cma object holds the call method, the
		// channel id and the annex flag.
		JSONObject cma = ShadowEncrypt.sent.get(ShadowEncrypt.sent.size() - 1).getJSONObject("cma");
		assertEquals("addCityMgrAdvice", cma.getString("callMethod"));
		assertEquals("43588", cma.getString("channelId"));
		// isAnnex is "0" because nothing was attached.
		assertEquals("0", cma.getString("isAnnex"));
	}

	@Test
	public void contactsFormPrefillsAndAsksWhetherItMaySend() throws Exception {
		// The app's user id, mobile and real name fill the contacts form on open.
		app.setUserid("u7");
		app.setMobile("13812345678");
		app.setRealname("张三");
		Intent open = new Intent(app, IdealContactsAct.class).putExtra("title", "联系方式").putExtra("is_ideal", true);
		IdealContactsAct form = Robolectric.buildActivity(IdealContactsAct.class, open).setup().get();
		assertEquals("13812345678", ((TextView) form.findViewById(R.id.ideal_submit_mobile)).getText().toString());
		assertEquals("张三", ((TextView) form.findViewById(R.id.ideal_submit_realname)).getText().toString());
		// Opening the form sends checkRpinfoCount with the user id at once.
		assertEquals("u7", sent(server, "checkRpinfoCount").getString("userid"));
	}
}
