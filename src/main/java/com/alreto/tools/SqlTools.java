/*
 * Builds parameterised SQLite queries on Tools.db, filtered by Tools.username and Tools.dev_id,
 * and turns each row into a HeartInfo, SportInfo or SleepInfo through its setCursor. The date
 * range comes from days and the paging arguments from page. The three row helpers run the query
 * and close the cursor. heartMsgListForDate also sets each reading's chart position. Tools.db,
 * username and dev_id must be set before any call.
 */
package com.alreto.tools;

import android.database.Cursor;

import com.alreto.model.HeartInfo;
import com.alreto.model.SleepInfo;
import com.alreto.model.SportInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads of the stored records for the current user and watch. A week read covers today and the
 * six days before, or a given day and the seven days before it; lists come 20 rows a page.
 */
public class SqlTools {
	/**
	 * Page n skips n * PAGESIZE rows, so page 2 starts at row 40.
	 */
	public static final int PAGESIZE = 20;

	// 起止日期 yyyy-MM-dd
	private static String[] days(long time, int back) {
		// Both bounds are inclusive in the queries, and yyyy-MM-dd text sorts in date order. So
		// back 6 gives seven dates ending on the day of time, and back 7 gives eight. The array
		// order matches the placeholders: user, watch, from, to.
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(time);
		String to = Tools.timeFormat(ca.getTime(), "yyyy-MM-dd");
		ca.add(Calendar.DAY_OF_MONTH, -back);
		String from = Tools.timeFormat(ca.getTime(), "yyyy-MM-dd");
		return new String[] { Tools.username, Tools.dev_id, from, to };
	}

	private static String[] page(int page) {
		// The order matches LIMIT then OFFSET: page 0 gives 20 and 0, page 1 gives 20 and 20.
		return new String[] { Tools.username, Tools.dev_id, PAGESIZE + "", page * PAGESIZE + "" };
	}

	private static List<HeartInfo> heartRows(String sql, String[] args) {
		// An empty result gives an empty list, never null. The cursor is closed only after every
		// row has been copied out.
		List<HeartInfo> list = new ArrayList<HeartInfo>();
		Cursor cursor = Tools.db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			HeartInfo info = new HeartInfo();
			info.setCursor(cursor);
			list.add(info);
		}
		cursor.close();
		return list;
	}

	private static List<SportInfo> sportRows(String sql, String[] args) {
		List<SportInfo> list = new ArrayList<SportInfo>();
		Cursor cursor = Tools.db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			SportInfo info = new SportInfo();
			info.setCursor(cursor);
			list.add(info);
		}
		cursor.close();
		return list;
	}

	private static List<SleepInfo> sleepRows(String sql, String[] args) {
		List<SleepInfo> list = new ArrayList<SleepInfo>();
		Cursor cursor = Tools.db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			SleepInfo info = new SleepInfo();
			info.setCursor(cursor);
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * 心率每天的汇总
	 */
	public static List<HeartInfo> heartLoad7DatyMsg() {
		return heartLoad7DatyMsg(System.currentTimeMillis(), 6);
	}

	public static List<HeartInfo> heartLoad7DatyMsg(long time) {
		return heartLoad7DatyMsg(time, 7);
	}

	private static List<HeartInfo> heartLoad7DatyMsg(long time, int back) {
		return heartRows("SELECT * FROM HeartInfo WHERE userName = ? AND dev_id = ?"
				+ " AND dateformat >= ? AND dateformat <= ? ORDER BY secTotal", days(time, back));
	}

	/**
	 * The day's readings, each placed across the day's column of the given width by its time of
	 * day. A day without readings gives the day itself, so the chart keeps its column.
	 */
	public static List<HeartInfo> heartMsgListForDate(HeartInfo day, int width) {
		List<HeartInfo> list = heartRows("SELECT * FROM HeartMsgList WHERE userName = ? AND dev_id = ?"
				+ " AND dateformat = ? ORDER BY secTotal",
				new String[] { Tools.username, Tools.dev_id, day.dateformat });
		Calendar ca = Calendar.getInstance();
		for (HeartInfo info : list) {
			ca.setTime(info.date);
			// This is the time of day in milliseconds. Because ms is long, width * ms below cannot
			// overflow int. A reading at 12:00 with width 100 gives ms 43200000 and px day.px +
			// 50.
			long ms = ((ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE)) * 60
					+ ca.get(Calendar.SECOND)) * 1000L;
			info.px = day.px + (int) (width * ms / (24 * 3600 * 1000L));
			// py takes the raw rate, not a scaled pixel.
			info.py = (int) info.rateVale;
		}
		if (list.size() == 0) {
			// The added day keeps whatever px and py it already had.
			list.add(day);
		}
		return list;
	}

	/**
	 * 一段心率的全部读数
	 */
	public static List<HeartInfo> heartMsgList(String uuid) {
		return heartRows("SELECT * FROM HeartMsgList WHERE uuid = ? ORDER BY secTotal",
				new String[] { uuid });
	}

	/**
	 * 最新的一段心率，没有则为 null
	 */
	public static HeartInfo getNewHeartInfo() {
		// Ordering by secTotal descending with LIMIT 1 keeps at most the single newest row.
		List<HeartInfo> list = heartRows("SELECT * FROM HeartList WHERE userName = ? AND dev_id = ?"
				+ " ORDER BY secTotal DESC LIMIT 1", new String[] { Tools.username, Tools.dev_id });
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	public static List<HeartInfo> heartList(int page) {
		return heartRows("SELECT * FROM HeartList WHERE userName = ? AND dev_id = ?"
				+ " ORDER BY secTotal DESC LIMIT ? OFFSET ?", page(page));
	}

	public static List<SportInfo> sportLoad7DatyMsg() {
		return sportLoad7DatyMsg(System.currentTimeMillis(), 6);
	}

	public static List<SportInfo> sportLoad7DatyMsg(long time) {
		return sportLoad7DatyMsg(time, 7);
	}

	private static List<SportInfo> sportLoad7DatyMsg(long time, int back) {
		// Sport rows sort by date, heart rows by secTotal and sleep rows by sec. Each comes oldest
		// first in the week reads and newest first in the pages.
		return sportRows("SELECT * FROM SportInfo WHERE userName = ? AND dev_id = ?"
				+ " AND dateformat >= ? AND dateformat <= ? ORDER BY date", days(time, back));
	}

	public static List<SportInfo> sportList(int page) {
		return sportRows("SELECT * FROM SportInfo WHERE userName = ? AND dev_id = ?"
				+ " ORDER BY date DESC LIMIT ? OFFSET ?", page(page));
	}

	public static List<SleepInfo> sleepLoad7DatyMsg() {
		return sleepLoad7DatyMsg(System.currentTimeMillis(), 6);
	}

	public static List<SleepInfo> sleepLoad7DatyMsg(long time) {
		return sleepLoad7DatyMsg(time, 7);
	}

	private static List<SleepInfo> sleepLoad7DatyMsg(long time, int back) {
		return sleepRows("SELECT * FROM SleepInfo WHERE userName = ? AND dev_id = ?"
				+ " AND dateformat >= ? AND dateformat <= ? ORDER BY sec", days(time, back));
	}

	/**
	 * 睡眠记录，新的在前
	 */
	public static List<SleepInfo> sleepList(int page) {
		return sleepRows("SELECT * FROM SleepList WHERE userName = ? AND dev_id = ?"
				+ " ORDER BY sec DESC LIMIT ? OFFSET ?", page(page));
	}
}
