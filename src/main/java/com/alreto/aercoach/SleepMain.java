/*
 * Shows a seven-day sleep chart and a summary of the newest night, built from stored days and
 * refreshed by syncs from the watch. loadmsg gathers stored days into sqlmsglist. sevenDayMsg then
 * adds one entry per calendar day to msglist, padding missing days, and redraws, so loadmsg must
 * run before it. After the chart is built, onCreateView asks MainActivity to sync, and the synced
 * records come back through pertMsg, which stores them and rebuilds both lists. When the chart is
 * scrolled back, MainActivity.loadWeekBefore repeats the loadmsg and sevenDayMsg pair.
 */
package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.aercoach.ui.TjbsView;
import com.alreto.model.SleepInfo;
import com.alreto.tools.SqlTools;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Fragment with the seven-day sleep chart and the newest night. context must be the MainActivity.
 */
public class SleepMain extends Fragment {
	/**
	 * Also passed to MainActivity.showUpTime, which looks for an "uptime" view in it.
	 */
	View view;
	/**
	 * The chart's days, oldest first after each sevenDayMsg; it grows by seven each call.
	 */
	List<SleepInfo> msglist = new ArrayList<SleepInfo>();
	/**
	 * Stored days read so far, one per dateformat; sevenDayMsg and pertMsg look days up here.
	 */
	List<SleepInfo> sqlmsglist = new ArrayList<SleepInfo>();
	/**
	 * One "label:x,y" entry per day in msglist, rebuilt on every redraw.
	 */
	List<String> showlist = new ArrayList<String>();
	TextView datetxt, sleepsj, sleepxl;
	Context context;
	TjbsView tjbsView;

	/**
	 * Used by MainActivity; onCreateView sets context again from getActivity().
	 */
	public SleepMain(Context context) {
		this.context = context;
	}

	public SleepMain() { // 系统恢复时用
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.fg2, container, false);
		datetxt = (TextView) view.findViewById(R.id.datetxt);
		sleepsj = (TextView) view.findViewById(R.id.sleepsj);
		sleepxl = (TextView) view.findViewById(R.id.sleepxl);
		NavigationBar bar = (NavigationBar) view.findViewById(R.id.navigationbar);
		bar.backColor(2);
		bar.setTitle(getString(R.string.sleep));
		tjbsView = (TjbsView) view.findViewById(R.id.tjbsView);
		// The chart keeps this fragment to call back into.
		tjbsView.sleepMain = this;
		tjbsView.loadView(1);
		tjbsView.setkeymsg("sleep");
		Button button = (Button) view.findViewById(R.id.listbtn);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SleepListActivity.class);
				startActivity(intent);
			}
		});
		// 最近一晚的详情
		view.findViewById(R.id.sleeplal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SleepDetailActivity.class);
				intent.putExtra("sleepInfo", newest());
				startActivity(intent);
			}
		});
		// msglist is empty at this point, so sevenDayMsg starts from today.
		loadmsg();
		sevenDayMsg();
		((MainActivity) context).showUpTime(view, "sleep");
		((MainActivity) context).loadSleep();
		return view;
	}

	public void loadNewmsg() {
		((MainActivity) context).loadSleep();
	}

	/**
	 * The newest day with sleep, else the newest day shown.
	 */
	public SleepInfo newest() {
		// msglist is ascending, so the walk runs from the newest day back; it needs at least one
		// entry, and sevenDayMsg always adds seven before any caller gets here.
		for (int i = msglist.size() - 1; i >= 0; i--) {
			if (msglist.get(i).totalTime > 0) {
				return msglist.get(i);
			}
		}
		return msglist.get(msglist.size() - 1);
	}

	public void refnow() {
		SleepInfo info = newest();
		int efficiency = 0;
		if (info.totalTime > 0) {
			// The result is a whole percent, truncated: 420 of 480 minutes gives 87.5, shown as
			// 87; with totalTime 0 it stays 0, so nothing is divided by zero.
			efficiency = (int) (info.inSleepTime / (info.totalTime * 1.0) * 100);
		}
		datetxt.setText(Tools.timeFormat(info.date, getString(R.string.mmm_dd_yyyy)));
		sleepsj.setText(info.inSleepTime + "m");
		sleepxl.setText(getString(R.string.efficiency) + " " + efficiency + "%");
	}

	/**
	 * Reads the stored days: the last seven, or the week before the oldest one shown.
	 */
	public void loadmsg() {
		List<SleepInfo> mdlist = SqlTools.sleepLoad7DatyMsg();
		if (msglist.size() > 0) {
			SleepInfo sleepinfo = msglist.get(0);
			mdlist = SqlTools.sleepLoad7DatyMsg(sleepinfo.date.getTime());
		}
		for (SleepInfo sleepinfo : mdlist) {
			boolean issame = false;
			// Days whose dateformat is already held are skipped, so reading a week again adds
			// nothing.
			for (SleepInfo osleepinfo : sqlmsglist) {
				if (sleepinfo.dateformat.equals(osleepinfo.dateformat)) {
					issame = true;
				}
			}
			if (!issame) {
				sqlmsglist.add(sleepinfo);
			}
		}
	}

	/**
	 * Adds seven days before the oldest shown (today and the six before at first) and redraws.
	 */
	public void sevenDayMsg() {
		Calendar ca = Calendar.getInstance();
		// The loop steps back a day before each read, so starting at tomorrow yields today and the
		// six days before. Later calls start at the oldest day shown: with the 10th oldest, the
		// 9th back to the 3rd are added.
		if (msglist.size() == 0) {
			ca.setTime(new Date());
			ca.add(Calendar.DAY_OF_MONTH, 1);
		} else {
			ca.setTime(msglist.get(0).date);
		}
		for (int i = 7; i > 0; i--) {
			ca.add(Calendar.DAY_OF_MONTH, -1);
			Date newdate = ca.getTime();
			String dataformat = Tools.timeFormat(newdate, "yyyy-MM-dd");
			SleepInfo sinfo = null;
			// A day with no stored row gets an empty SleepInfo carrying only its date, so the
			// chart has a point for every day.
			for (SleepInfo info : sqlmsglist) {
				if (info.dateformat.equals(dataformat)) {
					sinfo = info;
				}
			}
			if (sinfo == null) {
				sinfo = new SleepInfo();
				sinfo.date = newdate;
				sinfo.fameDate();
			}
			msglist.add(sinfo);
		}
		// The new, older days were appended after the newer ones, so sorting restores oldest-first
		// order.
		Collections.sort(msglist, new ComparatorValues());
		showlist.clear();
		int maxvalue = 0;
		// The column step is the screen width less 69 dp, split by seven. Example: 1080 px wide at
		// 3 px per dp gives (1080 − 207) / 7 = 124 px. Days past the seventh lie beyond one screen
		// width.
		int maxwidth = (Tools.getwindowwidth((Activity) context) - Tools.dip2px(context, 69)) / 7;
		for (int i = 0; i < msglist.size(); i++) {
			SleepInfo info = msglist.get(i);
			if (info.inSleepTime > maxvalue) {
				maxvalue = (int) info.inSleepTime;
			}
			info.px = maxwidth * i;
			info.psleepy = (int) info.inSleepTime;
			showlist.add(info.dateformatshow + ":" + info.px + "," + info.psleepy);
		}
		// Rounds the max (minutes asleep) up to the next multiple of 100, at least 100.
		int ys = maxvalue / 100;
		if (maxvalue % 100 > 0) {
			ys++;
		}
		// Example: a maximum of 425 gives 4, then 5 for the remainder, so the scale is 500; a
		// maximum of 0 gives 100.
		if (ys == 0) {
			ys = 1;
		}
		maxvalue = ys * 100;
		tjbsView.lists1 = msglist;
		tjbsView.refChart(showlist, null, maxvalue);
		refnow();
	}

	/**
	 * The synced records (SleepInfo.initWithData): each is stored in SleepList, and added into
	 * its day's row of SleepInfo.
	 */
	public void pertMsg(List<byte[]> readlist) {
		// The sync time is saved before the empty check, so a sync that brings nothing still
		// counts as done.
		Tools.saveUpTime(context, "sleep");
		((MainActivity) context).showUpTime(view, "sleep");
		if (readlist.size() == 0) {
			return;
		}
		List<SleepInfo> daylist = new ArrayList<SleepInfo>();
		for (byte[] data : readlist) {
			SleepInfo sleepinfo = new SleepInfo();
			sleepinfo.initWithData(data);
			sleepinfo.sqlinster(2);
			// Records that share a date are summed into one day: a match in sqlmsglist takes
			// addValue, and the first record of a new date becomes that day itself.
			SleepInfo day = null;
			for (SleepInfo info : sqlmsglist) {
				if (info.dateformat.equals(sleepinfo.dateformat)) {
					day = info;
				}
			}
			if (day == null) {
				sqlmsglist.add(sleepinfo);
				day = sleepinfo;
			} else {
				day.addValue(sleepinfo);
			}
			// Each touched day is listed once, so it is written by sqlinster(1) once, after all
			// its records are added.
			if (!daylist.contains(day)) {
				daylist.add(day);
			}
		}
		for (SleepInfo info : daylist) {
			info.sqlinster(1);
		}
		// Both lists are rebuilt from storage, so the chart goes back to the newest seven days and
		// any earlier weeks loaded by scrolling drop out.
		msglist.clear();
		sqlmsglist.clear();
		loadmsg();
		sevenDayMsg();
	}

	/**
	 * Sorts ascending by date.
	 */
	public class ComparatorValues implements java.util.Comparator<SleepInfo> {
		/**
		 * The times are compared rather than subtracted, since the difference of two long values
		 * need not fit in an int.
		 */
		public int compare(SleepInfo object1, SleepInfo object2) {
			long m1 = object1.date.getTime();
			long m2 = object2.date.getTime();
			int j = 0;
			if (m1 > m2) {
				j = 1;
			}
			if (m1 < m2) {
				j = -1;
			}
			return j;
		}
	}
}
