/*
 * Static helpers that compare and format dates with SimpleDateFormat, each call building its own
 * formatter in the default locale and time zone. The formatting methods catch any exception, log
 * it and return an empty string.
 */
package com.welsatec.teacher.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理类
 * 
 * 
 * 
 */
public class DateTimeUtil {
	/**
	 * 比较时间 yyyyMMddHHmmss
	 * 
	 * @param startTime
	 *            startTime
	 * @param endTime
	 *            endTime
	 * @return 返回比较结果
	 */
	public static String compareTime(String startTime, String endTime) {
		// Returns "1" when startTime is earlier, "2" when equal, "3" when later; e.g.
		// 20130101120000 against 20130101120001 gives "1". The parser is lenient by default, so an
		// out-of-range field such as month 13 rolls over instead of failing.
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(df.parse(startTime));
			c2.setTime(df.parse(endTime));
		} catch (ParseException e) {
			System.err.println("格式不正");
		}

		int result = c1.compareTo(c2);
		if (result == 0)
			return "2"; // 相等
		else if (result < 0)
			return "1";// 小于
		else
			return "3"; // 大于

	}

	/**
	 * format Date to yyyy年MM月dd
	 * 
	 * @param date
	 * @return
	 */
	public static String formateYyyyMMdd(Date date) {
		String dateStr = "";
		try {
			// 例如 2013年10月12
			SimpleDateFormat sd = new SimpleDateFormat("yyyy年MM月dd");
			dateStr = sd.format(date);
		} catch (Exception e) {
			Log.e("DateTimeUtil", "---formateYyyyMMdd error---");
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * format Date to HH时mm
	 * 
	 * @param date
	 * @return
	 */
	public static String formateHHmm(Date date) {
		String dateStr = "";
		try {
			// HH is the 24-hour clock, so 3:05 pm gives 15时05.
			SimpleDateFormat sd = new SimpleDateFormat("HH时mm");
			dateStr = sd.format(date);
		} catch (Exception e) {
			Log.e("DateTimeUtil", "---formateHHmm error---");
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * format Date to YyyyMMddHHmm
	 * 
	 * @param date
	 * @return
	 */
	public static String formateDateYyyyMMddHHmm(Date date) {
		String dateStr = "";
		try {
			// Example: 12 October 2013 at 09:30 gives 201310120930, with no separators.
			SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
			dateStr = sd.format(date);
		} catch (Exception e) {
			Log.e("DateTimeUtil", "---formateDateYyyyMMddHHmm error---");
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * formate Date to yyyy-MM */
	public static String formateDateYyyyMM(Date date) {
		String dateStr = "";
		try {
			// Example: 12 October 2013 gives 2013-10.
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM");
			dateStr = sd.format(date);
		} catch (Exception e) {
			Log.e("DateTimeUtil", "---formateDateYyyyMMddHHmm error---");
			e.printStackTrace();
		}
		return dateStr;
	}
}
