/*
 * Collects a search title and an optional date range, then returns them to the caller as the
 * extras searchTitle, begin and end with RESULT_OK. Two year-month-day pickers are limited to last
 * year and this year. Each picked date is clamped so it is never later than the moment the screen
 * opened, and so the start never falls after the end. A non-empty title alone is enough to submit;
 * with an empty title, both dates are required, and otherwise a hint toast is shown and the screen
 * stays open.
 */
package cn.sh.ideal.activity.appealsearch;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.util.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppealSearchActivity extends EasyBaseAct {

	private ImageView mBack;
	private TextView mtvStartDate, mtvEndDate, mtvAppealSearch;
	private EditText metAppealSearchTitle;
	private TimePopupWindow timepop1, timepop2;
	/**
	 * currentDate is fixed when the activity is created, so a picked date is compared against that
	 * instant rather than the current clock.
	 */
	private Date date1, date2, currentDate = new Date();
	private String startDate, endDate, searchTitle;
	private int currentYear;

	@Override
	public void initView(View view) {
		initView();
		timepop1 = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		currentYear = calendar.get(Calendar.YEAR);
		// With current year Y, both pickers offer years Y-1 through Y.
		timepop1.setRange(currentYear - 1, currentYear);

		timepop1.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				date1 = date;
				// A future date is replaced by currentDate; otherwise, once an end date exists, a
				// start after it is pulled back to equal the end.
				if (date1.after(currentDate)) {
					date1 = currentDate;
					Toast.makeText(AppealSearchActivity.this,
							getString(R.string.qishi), Toast.LENGTH_SHORT).show();
				}

				else {
					// date2 stays null until the end picker is used, so no ordering check happens
					// before that.
					if (date2 != null && date1.after(date2)) {
						date1 = date2;
						Toast.makeText(AppealSearchActivity.this,
								getString(R.string.jieshu),
								Toast.LENGTH_SHORT).show();
					}
				}
				mtvStartDate.setText(getTime(date1));
			}
		});
		timepop2 = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		timepop2.setRange(currentYear - 1, currentYear);

		timepop2.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				date2 = date;
				// Mirrors the start picker: a future end becomes currentDate, and an end before an
				// existing start is raised to equal the start.
				if (date2.after(currentDate)) {
					date2 = currentDate;
					Toast.makeText(AppealSearchActivity.this,
							getString(R.string.jieshu1), Toast.LENGTH_SHORT).show();
				} 
				else {
					if (date1 != null && date2.before(date1)) {
						date2 = date1;
						Toast.makeText(AppealSearchActivity.this,
								getString(R.string.jieshu2),
								Toast.LENGTH_SHORT).show();
					}
				}
				mtvEndDate.setText(getTime(date2));
			}
		});

		mtvStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// date1 may still be null on the first open.
				timepop1.showAtLocation(mtvStartDate, Gravity.BOTTOM, 0, 0,
						date1);
			}
		});
		mtvEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timepop2.showAtLocation(mtvEndDate, Gravity.BOTTOM, 0, 0, date2);
			}
		});
	}

	@Override
	public int bindLayout() {
		return R.layout.appeal_search;
	}

	private void initView() {

		mtvStartDate = (TextView) findViewById(R.id.appeal_search_startdate);
		mtvEndDate = (TextView) findViewById(R.id.appeal_search_enddate);
		metAppealSearchTitle = (EditText) findViewById(R.id.appeal_search_title);

		mtvAppealSearch = (TextView) findViewById(R.id.btn_appeal_search);
		mtvAppealSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTitle = metAppealSearchTitle.getText().toString();
				// The dates are read back from the labels, so they are the yyyy-MM-dd text from
				// getTime, or whatever the label held if nothing was picked.
				startDate = mtvStartDate.getText().toString();
				endDate = mtvEndDate.getText().toString();
				// A non-empty title submits immediately, even if one or both date fields are
				// empty.
				if (searchTitle != null && !searchTitle.equals("")) {//搜索词不为空
					// The launching intent is reused as the result, so any extras it already
					// carried are returned as well.
					Intent intent = getIntent();
					intent.putExtra("searchTitle", searchTitle);
					intent.putExtra("begin", startDate);
					intent.putExtra("end", endDate);
					setResult(RESULT_OK, intent);
					//启动一个隐藏图软键盘操作
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							metAppealSearchTitle.getWindowToken(), 0);
					finish();
				} else {
					// With no title, only the case where both dates are filled submits; a missing
					// end, a missing start, or neither each shows a different hint.
					if (startDate != null && !startDate.equals("")) {//搜索词为空，起始时间不为空
						if (endDate != null && !endDate.equals("")) {//搜索词为空，起始时间不为空，结束时间不为空
							Intent intent = getIntent();
							intent.putExtra("searchTitle", searchTitle);
							intent.putExtra("begin", startDate);
							intent.putExtra("end", endDate);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(AppealSearchActivity.this,
									getString(R.string.write),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (endDate != null && !endDate.equals("")) {//搜索词为空，起始时间为空，结束时间不为空
							Toast.makeText(AppealSearchActivity.this,
									getString(R.string.write1),
									Toast.LENGTH_SHORT).show();
						} else {//全部为空时
							Toast.makeText(AppealSearchActivity.this,
									getString(R.string.write2),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		// Finishing without setResult leaves the default RESULT_CANCELED, so the caller receives
		// no search terms.
		mBack = (ImageView) this.findViewById(R.id.btn_appeal_search_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//启动一个隐藏图软键盘操作
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						metAppealSearchTitle.getWindowToken(), 0);
				finish();
			}
		});
	}

	/**
	 * Uses a new formatter on each call, in the default locale and time zone, with zero-padded
	 * fields, so month 3 and day 7 print as "-03-07".
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
}
