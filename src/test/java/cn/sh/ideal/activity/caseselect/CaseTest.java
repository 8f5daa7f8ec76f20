/*
 * Tests the public-case list and its detail screen against a local HotlineServer, with native
 * graphics so that text layout gives real line counts. The first test opens the list from the main
 * screen, waits for its request to reach the server, then adds a row to the activity's data list
 * by reflection and clicks it into the detail screen. The failure test waits for the network toast
 * and clicks the list's footer until the next page is sent. The last test builds a detail screen
 * with long content and toggles it. tearDown cancels the list's timer, waits for the server to go
 * quiet and dismisses the loading dialog.
 */
package cn.sh.ideal.activity.caseselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.Wait;
import cn.sh.ideal.activity.MainActivity;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.loginregister.LoginTest;
import cn.sh.ideal.view.MyLoading;
import cn.sh.ideal.view.XListView;

import hotline.server.HotlineServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Public cases: the list asks the server; a case's detail with its fields and long content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowEncrypt.class)
public class CaseTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Started by each test that needs it; null in the long-content test, which sends nothing.
	 */
	private HotlineServer server;
	/**
	 * Set only by the tests that build the list; tearDown reads its private timer.
	 */
	private CaseSelectActivity cases;

	/**
	 * Constructor order is title, content, start time, create time, department name and reply, as
	 * the long-content copy below passes them.
	 */
	private static final CaseModel CASE = new CaseModel("小区路灯不亮", "小区门口路灯连续一周不亮，夜间出行不便。",
			"2024-03-01 09:12", "2024-03-02 15:30", "区绿化市容局", "已安排检修，路灯已恢复照明。");

	@After
	public void tearDown() throws Exception {
		// A java.util.Timer's cancel drops its scheduled tasks, so none of the list's tasks fires
		// after the test.
		if (cases != null) {
			((Timer) field(cases, "timer")).cancel();
		}
		if (server != null) {
			LoginTest.quiet(server);
		}
		// Dismisses the loading dialog MyLoading returns for the app, so one shown here is not
		// left showing.
		MyLoading.getLoadingDialog(app).dismiss();
	}

	/**
	 * getDeclaredField looks only at the runtime class itself; a field inherited from a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void casesAskTheServerAndARowOpensItsDetail() throws Exception {
		server = HotlineServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_case).performClick();
		cases = Robolectric.buildActivity(CaseSelectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The loading dialog shows as soon as the list is set up, before any reply.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Polls for up to 5 s until a received request path equals "appealPublic".
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.received().contains("appealPublic");
			}
		}, 5000));

		// the reply can't be decrypted (blank keys): the rows go into the list as getData puts them
		((List<CaseModel>) field(cases, "data")).add(CASE);
		XListView list = (XListView) cases.findViewById(R.id.listview);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// Position 1 is the first data row; position 0 belongs to the header the list adds.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(CASE.getRelTitle(), text(row, R.id.tv_title));
		// The click passes position 1 and id 1, the same row, to the list's item listener, which
		// starts the detail screen.
		list.performItemClick(row, 1, 1);

		Intent open = shadowOf(app).getNextStartedActivity();
		CaseDetailActivity detail = Robolectric.buildActivity(CaseDetailActivity.class, open).setup().get();
		// Searching from the decor view covers the whole window.
		View page = detail.getWindow().getDecorView();
		assertEquals(CASE.getRelTitle(), text(page, R.id.tv_title));
		assertEquals(CASE.getStartTime(), text(page, R.id.tv_starttime));
		assertEquals(CASE.getContent(), text(page, R.id.tv_content));
		// The detail shows the start time in tv_starttime and the create time in tv_overtime.
		assertEquals(CASE.getCreateTime(), text(page, R.id.tv_overtime));
		assertEquals(CASE.getReply(), text(page, R.id.tv_reply));
		assertEquals(CASE.getStruName(), text(page, R.id.tv_depatment));
		// a short content has no toggle
		shadowOf(Looper.getMainLooper()).idle();
		// Idling lets the detail's posted layout check run; only then is the toggle's visibility
		// final.
		assertEquals(View.GONE, detail.findViewById(R.id.rl_down).getVisibility());
	}

	@Test
	public void aFailedLoadEndsAtOnceWithTheNetworkMessageAndItsPageIsAskedForAgain() throws Exception {
		// The send record is a static list, so it is cleared before the counts below.
		ShadowEncrypt.sent.clear();
		server = HotlineServer.start();
		cases = Robolectric.buildActivity(CaseSelectActivity.class).setup().get();
		// With no data rows, position 1 is the footer that follows the header; it is final so the
		// callbacks below can click it.
		final View footer = ((XListView) cases.findViewById(R.id.listview)).getAdapter().getView(1, null, null);
		// the list's request fails (its reply can't be read here): well before the 20 s timeout
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cases.getString(R.string.check_net).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 8000));
		// The loading dialog is closed once the failure is reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// One footer click is expected to bring the sends to two, the first load and this one,
		// within 3 s.
		footer.performClick();
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowEncrypt.sent.size() == 2;
			}
		}, 3000));
		ShadowEncrypt.sent.clear();
		// Each poll clicks the footer again and looks for a new selAllAppealPublic send, for up to
		// 8 s.
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				footer.performClick();
				return ShadowEncrypt.last("selAllAppealPublic") != null;
			}
		}, 8000));
		// The page sent is 2.
		assertEquals(2, ShadowEncrypt.last("selAllAppealPublic").getInt("startPage"));
	}

	@Test
	public void longContentCollapsesToTwoLinesAndTogglesOnTap() {
		// Twelve copies of a 20-character sentence give 240 characters, far more than two lines
		// hold.
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			content.append("小区门口路灯连续一周不亮，夜间出行不便。");
		}
		CaseModel long_ = new CaseModel(CASE.getRelTitle(), content.toString(), CASE.getStartTime(),
				CASE.getCreateTime(), CASE.getStruName(), CASE.getReply());
		// The case rides in the "case" extra, so CaseModel has to be Serializable or Parcelable
		// for putExtra to accept it.
		CaseDetailActivity detail = Robolectric.buildActivity(CaseDetailActivity.class,
				new Intent(app, CaseDetailActivity.class).putExtra("case", long_)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = (TextView) detail.findViewById(R.id.tv_content);
		View toggle = detail.findViewById(R.id.rl_down);
		View arrow = detail.findViewById(R.id.im_down);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		// Collapsed, the content is capped at two lines.
		assertEquals(2, text.getMaxLines());

		// The first tap raises the cap and turns the arrow up; the second tap restores two lines
		// and the down arrow.
		toggle.performClick();
		assertTrue(text.getMaxLines() > 2);
		assertEquals(R.drawable.jt_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
		toggle.performClick();
		assertEquals(2, text.getMaxLines());
		assertEquals(R.drawable.jt_down, shadowOf(arrow.getBackground()).getCreatedFromResId());
	}
}
