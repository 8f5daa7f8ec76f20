/*
 * Parses minute-precision date-time text and counts whole days between two dates, creating a new
 * formatter on each parse call.
 */
package cn.sh.ideal.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	/** 解析 "yyyy-MM-dd HH:mm" */
	public static Date parseDateTime(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
	}

	/** 两个时间相隔的整天数（end 早于 start 时为负） */
	public static long getDistinceDay(Date start, Date end) {
		// Integer division truncates toward zero, so 36 hours apart gives 1 and minus 36 hours
		// gives -1.
		return (end.getTime() - start.getTime()) / ONE_DAY;
	}
}
