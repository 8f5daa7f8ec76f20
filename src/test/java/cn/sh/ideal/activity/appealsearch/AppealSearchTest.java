/*
 * Exercises the appeal screens against a local HotlineServer, while ShadowEncrypt, installed
 * through @Config, records each request body before it is encrypted. The assertions use two views
 * of the traffic: the server's log of request paths, counted by awaitRequests, and the recorded
 * bodies, searched by listRequests and ShadowEncrypt.last. Where a reply cannot be read, messages
 * are sent straight to a screen's handler or fields are set through ReflectionHelpers. setUp
 * clears the recorded bodies. tearDown stops the server, dismisses the MyLoading dialog, destroys
 * the ImageLoader and clears the list screen's static data, so nothing carries into the next test.
 */
package cn.sh.ideal.activity.appealsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.Wait;
import cn.sh.ideal.activity.MainActivity;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.loginregister.LoginTest;
import cn.sh.ideal.activity.model.WorkOrderModel;
import cn.sh.ideal.adapter.DepartmentAdapter;
import cn.sh.ideal.adapter.ImageAdapter;
import cn.sh.ideal.timelib.WheelView;
import cn.sh.ideal.util.DateUtil;
import cn.sh.ideal.view.MyLoading;
import cn.sh.ideal.view.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hotline.server.HotlineServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** My appeals, the search filter, an appeal's detail, its receipts and their rating, the large image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypt.class)
public class AppealSearchTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HotlineServer server;

	@Before
	public void setUp() throws Exception {
		// sent is static, so without this, bodies from earlier tests would be counted by
		// listRequests and last.
		ShadowEncrypt.sent.clear();
		server = HotlineServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		MyLoading.getLoadingDialog(app).dismiss();
		ImageLoader.getInstance().destroy();
		// This static field on the list screen outlives the activity, so it is reset here.
		AppealSearchListActivity.data = null;
	}

	static void await(Callable<Boolean> condition, long millis) throws Exception {
		// Fails the test when the condition has not held by the end of the wait.
		assertTrue(Wait.until(condition, millis));
	}

	/** Waits until the server has received count requests "POST path" (each poster retries a 404 twice). */
	static void awaitRequests(final HotlineServer server, final String path, final int count) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// frequency counts exact matches of path in the server's log, so the wait ends
				// once there are count or more.
				return Collections.frequency(server.received(), path) >= count;
			}
		}, 8000);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertToast(Activity activity, int text) {
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myAppealsRequestTheListThenTimeOutAndGoBackCancelled() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_appeal_search).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(AppealSearchListActivity.class.getName(), open.getComponent().getClassName());
		final AppealSearchListActivity list = Robolectric.buildActivity(AppealSearchListActivity.class, open).setup().get();
		// The latest dialog is the loading dialog the list opened for its first request.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		awaitRequests(server, "rpinfo", 1);
		// no reply can be read: after 10 s the wait ends with the network toast
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getString(R.string.check_net).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 13000);
		// The timeout also closes the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		list.findViewById(R.id.btn_appeal_search_list_back).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	private static int listRequests(String startpage) {
		int count = 0;
		for (JSONObject sent : ShadowEncrypt.sent) {
			// A body counts only when its callMethod is selectRpinfo and its startpage equals the
			// argument. A body missing either key is not counted for the pages asked for here.
			count += "selectRpinfo".equals(sent.optString("callMethod")) && startpage.equals(sent.optString("startpage")) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void aFailedNextPageIsAskedForAgainAndTheReturnFromReceiptsReloadsOnePage() throws Exception {
		final AppealSearchListActivity list = Robolectric.buildActivity(AppealSearchListActivity.class).setup().get();
		// The adapter's view at position 1 serves as the load-more footer; clicking it asks for
		// the next page.
		final View footer = ((XListView) list.findViewById(R.id.appeal_list)).getAdapter().getView(1, null, null);
		footer.performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With pages of 20 rows, the page after the first starts at row 21.
				return listRequests("21") == 1;
			}
		}, 8000);
		// the page's error ends the load: the next pull asks for the same page
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Clicks on every poll, about every 50 ms, so a second request goes out as soon as
				// the failed load has ended.
				footer.performClick();
				return listRequests("21") == 2;
			}
		}, 12000);

		// back from an appeal's receipts after a page was loaded more: the first page alone again
		ReflectionHelpers.setField(list, "startpage", 21);
		ReflectionHelpers.setField(list, "overpage", 40);
		// Calls the private onActivityResult with request code 9, the same code the receipts
		// screen is started with in receiptsByDepartmentTheirListAndOneReceipt, as cancelled and
		// with no data.
		ReflectionHelpers.callInstanceMethod(list, "onActivityResult", ClassParameter.from(int.class, 9),
				ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
		// The reload asks for rows up to 20 only, so only the first page is loaded again: overpage
		// drops from 40 to 20.
		assertEquals("20", ShadowEncrypt.last("selectRpinfo").getString("overpage"));
		LoginTest.settle(server);
	}

	/** Picks a date with the field's popup wheels (years from last year). */
	private void pick(TextView field, int year, int month, int day) {
		field.performClick();
		// The latest popup is the wheel picker the field has just opened. The year wheel's index
		// is the year minus this year plus one, so last year is 0 and this year is 1. The month
		// and day wheels start at 0 for the first month or day.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.year)).setCurrentItem(year - Calendar.getInstance().get(Calendar.YEAR) + 1);
		((WheelView) popup.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) popup.findViewById(R.id.day)).setCurrentItem(day - 1);
		popup.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void filterChecksItsDatesAndItsResultReloadsTheList() throws Exception {
		// All the picks fall in last year, inside the wheels' range, whatever today's date is.
		int last = Calendar.getInstance().get(Calendar.YEAR) - 1;
		// now matches the currentDate set below, written in the field's text format.
		String now = last + "-06-15";

		AppealSearchListActivity list = Robolectric.buildActivity(AppealSearchListActivity.class).setup().get();
		awaitRequests(server, "rpinfo", 1);
		list.findViewById(R.id.btn_appeal_search).performClick();
		ShadowActivity.IntentForResult filter = shadowOf(list).getNextStartedActivityForResult();
		// 10 is the request code the filter is opened with, and the one that receiveResult answers
		// further down.
		assertEquals(10, filter.requestCode);

		AppealSearchActivity search = Robolectric.buildActivity(AppealSearchActivity.class, filter.intent).setup().get();
		// the screen's now, set inside the wheels' range (last year and this): on 31 December no day of that range
		// lies after the real now
		ReflectionHelpers.setField(search, "currentDate", new GregorianCalendar(last, Calendar.JUNE, 15, 12, 0).getTime());
		TextView start = (TextView) search.findViewById(R.id.appeal_search_startdate);
		TextView end = (TextView) search.findViewById(R.id.appeal_search_enddate);
		View go = search.findViewById(R.id.btn_appeal_search);
		// The dates are checked in order. With neither date set, the screen shows one toast. With
		// only an end date, it shows write1. A start date on its own gets write, tested further
		// down.
		go.performClick();
		assertToast(search, R.string.write2);
		pick(end, last, 3, 20);
		go.performClick();
		assertToast(search, R.string.write1);
		// A start of 1 April, after the 20 March end, is refused with jieshu, and the start field
		// takes the end date instead.
		pick(start, last, 4, 1);
		assertToast(search, R.string.jieshu);
		assertEquals(last + "-03-20", start.getText().toString());
		// An end of 1 March, before the 20 March start, is refused with jieshu2, and the end keeps
		// its earlier 20 March.
		pick(end, last, 3, 1);
		assertToast(search, R.string.jieshu2);
		assertEquals(last + "-03-20", end.getText().toString());
		// An end of 16 June, after the screen's now of 15 June, is replaced by now.
		pick(end, last, 6, 16);
		assertToast(search, R.string.jieshu1);
		assertEquals(now, end.getText().toString());
		// A start after now is replaced by now in the same way, this time with qishi.
		pick(start, last, 6, 16);
		assertToast(search, R.string.qishi);
		assertEquals(now, start.getText().toString());
		go.performClick();
		assertTrue(search.isFinishing());
		Intent result = shadowOf(search).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals(Arrays.asList("", now, now), Arrays.asList(result.getStringExtra("searchTitle"),
				result.getStringExtra("begin"), result.getStringExtra("end")));

		// A fresh screen where only the start date is picked must refuse to search.
		AppealSearchActivity startOnly = Robolectric.buildActivity(AppealSearchActivity.class).setup().get();
		pick((TextView) startOnly.findViewById(R.id.appeal_search_startdate), last, 5, 5);
		startOnly.findViewById(R.id.btn_appeal_search).performClick();
		assertToast(startOnly, R.string.write);
		assertFalse(startOnly.isFinishing());

		// Counted before the result is delivered, since the list's earlier requests are already in
		// the log.
		int before = Collections.frequency(server.received(), "rpinfo");
		// Hands the filter's result back under the same intent the list started, as the finished
		// filter would.
		shadowOf(list).receiveResult(filter.intent, Activity.RESULT_OK, result);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		awaitRequests(server, "rpinfo", before + 1);
	}

	@Test
	public void detailShowsThePassedTextAndRequestsTheAttachments() throws Exception {
		Intent intent = new Intent(app, AppealSearchDetailActivity.class).putExtra("from", "2").putExtra("rpid", "r1")
				.putExtra("title", "路灯不亮").putExtra("content", "  小区门口路灯坏了\n").putExtra("date", "2026-03-05 10:20:00");
		AppealSearchDetailActivity detail = Robolectric.buildActivity(AppealSearchDetailActivity.class, intent).setup().get();
		assertEquals("路灯不亮", text(detail, R.id.appeal_search_detail_title));
		// The content loses its leading spaces and trailing newline, then is indented with three
		// tabs.
		assertEquals("\t\t\t小区门口路灯坏了", text(detail, R.id.appeal_search_detail_content));
		// The date keeps the day and drops the time.
		assertEquals("2026-03-05", text(detail, R.id.appeal_search_detail_date));
		awaitRequests(server, "rpinfo", 1);
	}

	@Test
	public void receiptsByDepartmentTheirListAndOneReceipt() throws Exception {
		Intent open = new Intent(app, AppealItemDepartmentActivity.class).putExtra("rpid", "r7");
		AppealItemDepartmentActivity department = Robolectric.buildActivity(AppealItemDepartmentActivity.class, open).setup().get();
		// The department screen sends its request as soon as it opens.
		awaitRequests(server, "rpinfo", 1);
		// the rows as getData builds them from a reply: a tap hands on the screen's own rpid
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("department", "区房管局");
		row.put("wpid", "w7");
		row.put("addPot", "1");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(Collections.singletonList(row));
		// The screen's data field and the list's adapter get the same row list, so the row that is
		// shown and the row a tap reads are the same.
		ReflectionHelpers.setField(department, "data", rows);
		ListView lv = (ListView) department.findViewById(R.id.appeal_department_list);
		lv.setAdapter(new DepartmentAdapter(department, rows));
		// performItemClick with no view, position 0 and id 0 goes straight to the list's item
		// listener.
		lv.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult receipts = shadowOf(department).getNextStartedActivityForResult();
		assertEquals(9, receipts.requestCode);
		assertEquals("r7", receipts.intent.getStringExtra("rpid"));
		assertEquals("w7", receipts.intent.getStringExtra("wpid"));

		WorkOrderModel model = new WorkOrderModel();
		model.isHidden = "1";
		model.isNeedreply = "0";
		model.isSecret = "0";
		// These are the flags and texts the receipts screen reads from its intent. The model goes
		// in as an extra, so it has to be Parcelable or Serializable.
		receipts.intent.putExtra("workOrderModel", model).putExtra("content", "楼道灯不亮").putExtra("annexIds", "[]");
		AppealItemDetailListActivity detailList = Robolectric.buildActivity(AppealItemDetailListActivity.class, receipts.intent).setup().get();
		// a finished receipt's rating locks past 15 days since it was sent, counted in whole days (the receipts
		// come in a reply that can't be read here)
		Date sent = DateUtil.parseDateTime("2026-03-01 08:30");
		// One minute short of 15 whole days counts as 14, and at the same clock time 15 days later
		// it counts as 15, so only completed days are counted.
		assertEquals(14, DateUtil.getDistinceDay(sent, DateUtil.parseDateTime("2026-03-16 08:29")));
		assertEquals(15, DateUtil.getDistinceDay(sent, DateUtil.parseDateTime("2026-03-16 08:30")));
		assertEquals("楼道灯不亮", text(detailList, R.id.appeal_search_content));
		// The checked radio buttons follow from the three flags set on the model above.
		assertTrue(((RadioButton) detailList.findViewById(R.id.radio0)).isChecked());
		assertTrue(((RadioButton) detailList.findViewById(R.id.radio3)).isChecked());
		assertTrue(((RadioButton) detailList.findViewById(R.id.radio5)).isChecked());
		assertEquals(View.GONE, detailList.findViewById(R.id.btn_appeal_comment).getVisibility());
		awaitRequests(server, "receipt", 1);
		// a rating reply without its result shows its description only
		Handler handler = ReflectionHelpers.getField(detailList, "handler");
		// Message 100001, carrying only returnValue, goes through handleMessage on this thread, so
		// no looper step is needed.
		Message noRating = handler.obtainMessage(100001);
		noRating.getData().putString("returnValue", "暂无评价");
		handler.handleMessage(noRating);
		assertEquals("暂无评价", ShadowToast.getTextOfLatestToast());

		Intent one = new Intent(app, AppealItemDetailActivity.class).putExtra("content", "已安排维修（区房管局）")
				.putExtra("date", "2026-03-06 09:00").putExtra("autoId", "a1");
		AppealItemDetailActivity receipt = Robolectric.buildActivity(AppealItemDetailActivity.class, one).setup().get();
		// The text inside full-width parentheses at the end of the content is split off as the
		// department. The rest stays as the content, indented with tabs.
		assertEquals("\t\t\t已安排维修", text(receipt, R.id.appeal_item_detail_content));
		assertEquals("区房管局", text(receipt, R.id.appeal_item_detail_department));
		// The single receipt sends its own receipt request, the second one in the log.
		awaitRequests(server, "receipt", 2);
		receipt.findViewById(R.id.btn_appeal_item_detail_back).performClick();
		assertTrue(receipt.isFinishing());
		// Going back leaves the result code at 0, the value of RESULT_CANCELED.
		assertEquals(0, shadowOf(receipt).getResultCode());
		// the department list's timeout (no reply cancels it here) would fire in a later test
		ReflectionHelpers.<Timer>getField(department, "timer").cancel();
	}

	private static View shownText(View view, String text) {
		// A match needs a TextView with exactly this text that is actually shown, so hidden views
		// with the same text are skipped.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		// Searches the children depth-first; the loop condition also stops at views that are not
		// groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shownText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the field's sheet and taps an option. */
	private static void choose(Activity activity, int field, String option) {
		activity.findViewById(field).performClick();
		// Idles the main looper so the work the click posted runs and the sheet appears before the
		// search.
		shadowOf(Looper.getMainLooper()).idle();
		// Searches the whole decor view of the activity's window, so the option must appear in
		// that view tree. A missing option gives null, and the click then throws.
		shownText(activity.getWindow().getDecorView(), option).performClick();
		// Idles again so the choice has reached the field before its text is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(option, text(activity, field));
	}

	@Test
	public void ratingChoicesTakeTheirCodesAndAreSubmitted() throws Exception {
		Intent rate = new Intent(app, AppealCommentActivity.class).putExtra("wpid", "w7").putExtra("sendDay", "2026-03-01")
				.putExtra("nextWorkDay", "2026-03-02");
		AppealCommentActivity withDays = Robolectric.buildActivity(AppealCommentActivity.class, rate).setup().get();
		// With both days passed in, the hint quotes them as a range.
		assertTrue(text(withDays, R.id.tv_com).contains("（2026-03-01~2026-03-02）"));
		// The literal string null for nextWorkDay takes the other branch, and the hint names a
		// fixed day count instead.
		AppealCommentActivity comment = Robolectric.buildActivity(AppealCommentActivity.class,
				rate.putExtra("nextWorkDay", "null")).setup().get();
		assertTrue(text(comment, R.id.tv_com).contains("1个工作日"));

		choose(comment, R.id.appeal_comment_contact, "否");
		choose(comment, R.id.appeal_comment_solve, "未解决");
		choose(comment, R.id.appeal_comment_effect, "一般");
		choose(comment, R.id.appeal_comment_result, "不满意");
		choose(comment, R.id.appeal_comment_attitude, "基本满意");
		List<Object> codes = new ArrayList<Object>();
		// The fields are read in the order they were chosen above, so the list lines up with the
		// five choices.
		for (String field : new String[] {"contactId", "solveId", "effectId", "resultId", "attitudeId"}) {
			codes.add(ReflectionHelpers.getField(comment, field));
		}
		assertEquals(Arrays.<Object>asList("2", "4", "5", "3", "2"), codes);
		// Submitting shows the waiting dialog and sends the rating, which the server logs under
		// satisfy.
		comment.findViewById(R.id.btn_appeal_comment_submit).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		awaitRequests(server, "satisfy", 1);
	}

	@Test
	public void anAttachmentTapShowsItsBytesLarge() throws Exception {
		// Real image bytes, read from a path relative to the working directory.
		byte[] png = Files.readAllBytes(new File("stubs/server/data/banner1.png").toPath());
		// The status screen only supplies a context for the RecyclerView and its adapter.
		WorkOrderStatusActivity host = Robolectric.buildActivity(WorkOrderStatusActivity.class).setup().get();
		RecyclerView images = new RecyclerView(host, null);
		ImageAdapter adapter = new ImageAdapter();
		images.setAdapter(adapter);
		adapter.setData(Collections.singletonList(png));
		// Tapping the only item starts the large-image screen.
		images.getChildAt(0).performClick();
		Intent large = shadowOf(app).getNextStartedActivity();
		assertEquals(LargeImageActivity.class.getName(), large.getComponent().getClassName());
		LargeImageActivity shown = Robolectric.buildActivity(LargeImageActivity.class, large).setup().get();
		final ImageView image = (ImageView) shown.findViewById(R.id.imageViewLarge);
		// The image appears only after a delay, so the poll gives it up to 8 s.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.getDrawable() != null;
			}
		}, 8000);
		assertNotNull(image.getDrawable());
	}
}
