/*
 * A bottom popup with year, month and day wheels. The day wheel is rebuilt whenever the year or
 * month changes, so it lists that month's actual number of days. Wheel indexes are offsets: the
 * year index plus startYear gives the year, the month index is Calendar's zero-based month, and
 * the day index plus one gives the day. setRange has to run before the popup is shown, because
 * startYear and the year wheel's adapter are set only there. Submit sends the listener the chosen
 * day at midnight, and either button dismisses the popup.
 */
package cn.sh.ideal.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.timelib.OnWheelChangedListener;
import cn.sh.ideal.timelib.WheelAdapter;
import cn.sh.ideal.timelib.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 底部弹出的日期选择（年、月、日滚轮），确定后把所选日期（当日 0 点）交给监听
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final WheelView wvYear, wvMonth, wvDay;
	private int startYear;
	private OnTimeSelectListener listener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pw_time, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setFocusable(true);
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		// The month wheel is fixed at 1 to 12, so its index 0 to 11 matches Calendar's month
		// numbers directly.
		wvMonth.setAdapter(new NumericAdapter(1, 12, "月"));
		// 年、月变了，当月的天数随之变
		OnWheelChangedListener daysFollow = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(daysFollow);
		wvMonth.addChangingListener(daysFollow);
		view.findViewById(R.id.btnSubmit).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	/** 可选的年份：startYear 至 endYear */
	public void setRange(int startYear, int endYear) {
		this.startYear = startYear;
		wvYear.setAdapter(new NumericAdapter(startYear, endYear, "年"));
		updateDays();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	/** 滚轮停在 date（为空时为今天）上后弹出 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// Example: with startYear 2010 and a date in 2015, the year wheel moves to index 5.
		wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
		wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		// Days are rebuilt for the chosen month before the day is set, so day 31 can be reached
		// even if the month shown before was shorter.
		updateDays();
		wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		showAtLocation(parent, gravity, x, y);
	}

	private void updateDays() {
		// Example: year index 4 from startYear 2020 with month index 1 is February 2024, whose
		// actual maximum is 29, so the day wheel holds 1 to 29.
		Calendar month = new GregorianCalendar(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		wvDay.setAdapter(new NumericAdapter(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit && listener != null) {
			// With no time fields given, GregorianCalendar starts at 00:00 local time.
			listener.onTimeSelect(new GregorianCalendar(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(),
					wvDay.getCurrentItem() + 1).getTime());
		}
		// Dismisses after either button; cancel never reaches the listener.
		dismiss();
	}

	/** min 至 max 的整数，带单位 */
	private static class NumericAdapter implements WheelAdapter {
		private final int min, max;
		private final String label;

		NumericAdapter(int min, int max, String label) {
			this.min = min;
			this.max = max;
			this.label = label;
		}

		@Override
		public String getItem(int index) {
			// Example: min 1, index 0 and label 月 give 1月.
			return (min + index) + label;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public int getMaximumLength() {
			// Widest item is max's digit count plus the label, e.g. 2030 with 年 makes 5
			// characters.
			return String.valueOf(max).length() + label.length();
		}
	}
}
