package cn.sh.ideal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.appealsearch.WorkOrderStatusActivity;
import cn.sh.ideal.activity.model.ActionSheetShort;
import cn.sh.ideal.timelib.WheelView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DateUtil, the date popup and its wheels, view binding by annotation, the action sheet. */
@RunWith(RobolectricTestRunner.class)
public class AppealHelpersTest {

	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void dateUtilParsesMinutesAndCountsWholeDays() throws Exception {
		Date sent = DateUtil.parseDateTime("2026-03-01 08:30");
		assertEquals(14, DateUtil.getDistinceDay(sent, DateUtil.parseDateTime("2026-03-16 08:29")));
		assertEquals(15, DateUtil.getDistinceDay(sent, DateUtil.parseDateTime("2026-03-16 08:30")));
		try {
			DateUtil.parseDateTime("2026/03/01");
			throw new AssertionError("parsed a date of another form");
		} catch (ParseException expected) {
			// the caller keeps its previous day count
		}
	}

	private static void drag(View wheel, float dy) {
		long time = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	@Test
	public void timePopupOffersItsYearRangeAndGivesTheDayPicked() {
		WorkOrderStatusActivity host = Robolectric.buildActivity(WorkOrderStatusActivity.class).setup().get();
		TimePopupWindow popup = new TimePopupWindow(host, TimePopupWindow.Type.YEAR_MONTH_DAY);
		popup.setRange(2024, 2026);
		final List<Date> picked = new ArrayList<Date>();
		popup.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				picked.add(date);
			}
		});
		View content = popup.getContentView();
		WheelView year = (WheelView) content.findViewById(R.id.year);
		WheelView month = (WheelView) content.findViewById(R.id.month);
		WheelView day = (WheelView) content.findViewById(R.id.day);

		popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0, new GregorianCalendar(2030, 0, 5).getTime());
		assertEquals(3, year.getAdapter().getItemsCount());
		assertEquals("2026年", year.getAdapter().getItem(year.getCurrentItem()));
		popup.dismiss();

		popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0, new GregorianCalendar(2024, 1, 10).getTime());
		assertTrue(popup.isShowing());
		assertEquals(29, day.getAdapter().getItemsCount());
		// a finger moved up by one row's height turns the wheel on by one: March has 31 days
		month.measure(0, 0);
		float row = month.getMeasuredHeight() / 5f;
		drag(month, -row);
		assertEquals("3月", month.getAdapter().getItem(month.getCurrentItem()));
		assertEquals(31, day.getAdapter().getItemsCount());
		drag(day, -2 * row);
		content.findViewById(R.id.btnSubmit).performClick();
		assertEquals(Arrays.asList(new GregorianCalendar(2024, 2, 12).getTime()), picked);
		assertFalse(popup.isShowing());

		popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0, null);
		content.findViewById(R.id.btnCancel).performClick();
		assertEquals(1, picked.size());
		assertFalse(popup.isShowing());
	}

	static class Row {
		@BindView(R.id.appeal_search_redpot)
		ImageView pot;
	}

	static class NamedRow extends Row {
		@BindView(R.id.tv_name)
		TextView name;
		@BindView(id = R.id.tv_time)
		TextView time;
		TextView plain;
	}

	@Test
	public void annotatedFieldsGetTheirViews() {
		WorkOrderStatusActivity host = Robolectric.buildActivity(WorkOrderStatusActivity.class).setup().get();
		View row = View.inflate(host, R.layout.item_query_list_layout, null);
		NamedRow target = new NamedRow();
		GetViewUtils.parseAnnotations(target, row);
		assertSame(row.findViewById(R.id.tv_name), target.name);
		assertSame(row.findViewById(R.id.tv_time), target.time);
		assertSame(row.findViewById(R.id.appeal_search_redpot), target.pot);
		assertNull(target.plain);
	}

	@Test
	public void actionSheetReportsTheIndexTappedOrACancel() {
		WorkOrderStatusActivity host = Robolectric.buildActivity(WorkOrderStatusActivity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		ActionSheetShort.ActionSheetShortListener listener = new ActionSheetShort.ActionSheetShortListener() {
			@Override
			public void onDismiss(ActionSheetShort actionSheet, boolean isCancel) {
				calls.add("dismiss " + isCancel);
			}

			@Override
			public void onOtherButtonClick(ActionSheetShort actionSheet, int index) {
				calls.add("click " + index);
			}
		};
		ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
		int children = decor.getChildCount();
		for (String tap : new String[] {"乙", "取消", "outside"}) {
			ActionSheetShort.createBuilder(host, host.getSupportFragmentManager()).setCancelButtonTitle("取消")
					.setOtherButtonTitles("甲", "乙", "丙").setCancelableOnTouchOutside(!tap.equals("outside"))
					.setListener(listener).show();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(children + 1, decor.getChildCount());
			View sheet = decor.getChildAt(children);
			if (tap.equals("outside")) {
				sheet.performClick();
			} else {
				find(sheet, tap).performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("click 1", "dismiss false", "dismiss true"), calls);
		// not cancelable by a touch outside: still shown
		assertEquals(children + 1, decor.getChildCount());
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
