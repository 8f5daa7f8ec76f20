/*
 * Robolectric tests, each run against a fresh local HotlineServer, cover three things: the main
 * screen's transact query entry (which first sends a logged-out user to the login screen), the
 * query list fragment's requests, pull-to-refresh, load-more and event-driven reload, the
 * re-sending of an order's detail request after a failure reply, and the work order status screen.
 * Server traffic is checked in two ways: by counting "rpinfo" names the server received, and by
 * counting callMethod values recorded in the static ShadowEncrypt.sent list. tearDown destroys any
 * built query activity, then stops the server and resets the ImageLoader singleton.
 */
package cn.sh.ideal.activity.appealsearch;

import static cn.sh.ideal.activity.appealsearch.AppealSearchTest.await;
import static cn.sh.ideal.activity.appealsearch.AppealSearchTest.awaitRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.activity.MainActivity;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.loginregister.LoginTest;
import cn.sh.ideal.activity.loginregister.LoginActivity;
import cn.sh.ideal.activity.model.WorkOrderModel;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.bean.RedPotEvent;

import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import hotline.server.HotlineServer;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The transact query (behind the log-in check) and its list fragment; the work order status screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypt.class)
public class TransactQueryTest {

	/**
	 * The Robolectric application cast to HotlineApplication; the tests set its login flag and
	 * read its intentfrom value directly.
	 */
	private final HotlineApplication app = (HotlineApplication) RuntimeEnvironment.getApplication();
	private HotlineServer server;
	/**
	 * Set only by tests that build the transact query, so tearDown destroys it only when present.
	 */
	private ActivityController<TransactQueryActivity> query;

	@Before
	public void setUp() throws Exception {
		server = HotlineServer.start();
	}

	@After
	public void tearDown() {
		if (query != null) {
			query.destroy();
		}
		server.stop();
		// ImageLoader is a process-wide singleton, so it is destroyed after every test.
		ImageLoader.getInstance().destroy();
	}

	/**
	 * Simulates a vertical drag from y=300 with one shared timestamp: with dy=400 the moves go
	 * 300, 350, … 700 (nine events) and the up lands at 700; with dy=-400 they go down to -100.
	 */
	private static void pull(View view, int dy) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 300; Math.abs(y - 300) <= Math.abs(dy); y += dy / 8) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	/**
	 * Condition for await that turns true once the view is GONE, used to wait for the refresh
	 * header to hide.
	 */
	private static Callable<Boolean> gone(final View view) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.GONE;
			}
		};
	}

	/**
	 * Counts how many entries of the server's received list equal "rpinfo", i.e. how many list
	 * requests reached it so far.
	 */
	private int listRequests() {
		return Collections.frequency(server.received(), "rpinfo");
	}

	@Test
	public void transactQueryListsRefreshesLoadsMoreAndReloadsOnItsEvent() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_transact_query).performClick();
		// While logged out, the tap records intentfrom 2 and starts LoginActivity instead of the
		// query.
		assertEquals(2, app.getIntentfrom());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		app.setLoginstatus(true);
		main.findViewById(R.id.main_transact_query).performClick();
		// After the login flag is set, the same tap starts the query; its intent is reused to
		// build the activity.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(TransactQueryActivity.class.getName(), open.getComponent().getClassName());

		query = Robolectric.buildActivity(TransactQueryActivity.class, open).setup();
		assertEquals(query.get().getString(R.string.transact_query), ((TextView) query.get().findViewById(R.id.title_tv)).getText());
		FragTransactQuery list = (FragTransactQuery) query.get().getSupportFragmentManager().findFragmentById(R.id.fl_transact_query);
		// Waits for the first list request, then until the opening load has made three in all.
		awaitRequests(server, "rpinfo", 1);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listRequests() == 3;
			}
		}, 5000);

		// a pull down refreshes; with no reply read, the error ends the refresh
		XRefreshView refresh = list.xRefreshView;
		// The XRefreshView's child 0 is treated as the header and child 2 as the footer.
		View header = refresh.getChildAt(0), footer = refresh.getChildAt(2);
		pull(refresh, 400);
		// The header shows at once; the refresh is the fourth rpinfo request, and the header must
		// hide within 8000 ms.
		assertEquals(View.VISIBLE, header.getVisibility());
		awaitRequests(server, "rpinfo", 4);
		await(gone(header), 8000);

		// no page said there is more
		pull(refresh, -400);
		// The upward pull shows this toast, and the footer stays GONE.
		assertEquals("已无更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, footer.getVisibility());

		// only an event of its own category (action 0) reloads it
		LoginTest.settle(server);
		// Baseline taken after settling, so only requests caused by the events below are counted.
		int before = listRequests();
		EventBus.getDefault().post(new RedPotEvent(1, 0, false));
		EventBus.getDefault().post(new RedPotEvent(0, 1, false));
		EventBus.getDefault().post(new RedPotEvent(0, 0, false));
		awaitRequests(server, "rpinfo", before + 1);
		LoginTest.settle(server);
		// Only the third event reloads, and the count ends three above the baseline, the same
		// number the opening load made.
		assertEquals(before + 3, listRequests());
	}

	/**
	 * Counts recorded requests whose callMethod is getRpinfoDtl; the test clears the static list
	 * first, so the count starts at 0.
	 */
	private static int detailRequests() {
		int count = 0;
		for (int i = 0; i < ShadowEncrypt.sent.size(); i++) {
			count += "getRpinfoDtl".equals(ShadowEncrypt.sent.get(i).optString("callMethod")) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void anOrderTapAfterAFailureReplyAsksAgain() throws Exception {
		ShadowEncrypt.sent.clear();
		query = Robolectric.buildActivity(TransactQueryActivity.class).setup();
		FragTransactQuery list = (FragTransactQuery) query.get().getSupportFragmentManager().findFragmentById(R.id.fl_transact_query);
		WorkOrderModel order = new WorkOrderModel();
		order.rpid = "r1";
		// One order with rpid r1 is put straight into the adapter, so tapping position 0 opens it
		// without a server list.
		list.adapter.addData(Collections.singletonList(order));
		list.lv.performItemClick(null, 0, 0);
		assertEquals(1, detailRequests());
		// the order's reply is not the query-success text
		Handler handler = ReflectionHelpers.getField(list, "handler");
		Message failed = handler.obtainMessage(2);
		failed.getData().putString("returnValue", "查询失败");
		handler.handleMessage(failed);
		assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
		list.lv.performItemClick(null, 0, 0);
		// After the failure reply, tapping the same order sends a second detail request.
		assertEquals(2, detailRequests());
		LoginTest.settle(server);
	}

	@Test
	public void workOrderStatusHasItsTitleAndBack() {
		WorkOrderStatusActivity status = Robolectric.buildActivity(WorkOrderStatusActivity.class).setup().get();
		assertEquals("状态", ((TextView) status.findViewById(R.id.title_tv)).getText().toString());
		status.findViewById(R.id.back_iv).performClick();
		// The back icon finishes the status screen.
		assertTrue(status.isFinishing());
	}
}
