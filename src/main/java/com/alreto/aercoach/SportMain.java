/*
 * Shows today's steps, distance and calories, a ring of progress toward the step goal and a
 * seven-day steps chart. loadmsg gathers stored days into sqlmsglist. sevenDayMsg then adds one
 * entry per calendar day to msglist, padding missing days, and redraws, so loadmsg must run first.
 * After the chart is built, onCreateView asks MainActivity for a sync. Synced records come back
 * through pertMsg, which stores them and rebuilds both lists. onResume and every redraw end in
 * refnow, which reads the newest entry of msglist.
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
import com.alreto.aercoach.ui.SportConView;
import com.alreto.aercoach.ui.TjbsView;
import com.alreto.model.SportInfo;
import com.alreto.tools.SqlTools;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Fragment with today's steps, distance and calories, the ring against the fitness goal and the
 * seven-day steps chart. context must be the MainActivity.
 */
public class SportMain extends Fragment {
	/**
	 * Also passed to MainActivity.showUpTime, which looks for an "uptime" view in it.
	 */
	View view;
	/**
	 * The chart's days, oldest first after each sevenDayMsg, so the last entry is today.
	 */
	List<SportInfo> msglist = new ArrayList<SportInfo>();
	/**
	 * Stored days read so far, at most one per dateformat; sevenDayMsg looks days up here.
	 */
	List<SportInfo> sqlmsglist = new ArrayList<SportInfo>();
	/**
	 * One "label:x,y" entry per day in msglist, rebuilt on every redraw.
	 */
	List<String> showlist = new ArrayList<String>();
	TextView bstxt, mbbstxt, kmtxt, unittxt, kcaltxt;
	SportConView sportConView;
	Context context;
	TjbsView tjbsView;

	public SportMain(Context context) {
		this.context = context;
	}

	public SportMain() { // 系统恢复时用
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.fg1, container, false);
		bstxt = (TextView) view.findViewById(R.id.bstxt);
		mbbstxt = (TextView) view.findViewById(R.id.mbbstxt);
		kmtxt = (TextView) view.findViewById(R.id.kmtxt);
		unittxt = (TextView) view.findViewById(R.id.unittxt);
		kcaltxt = (TextView) view.findViewById(R.id.kcaltxt);
		sportConView = (SportConView) view.findViewById(R.id.sportConView);
		NavigationBar bar = (NavigationBar) view.findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.step));
		tjbsView = (TjbsView) view.findViewById(R.id.tjbsView);
		tjbsView.sportMain = this;
		tjbsView.loadView(1);
		tjbsView.setkeymsg("sport");
		Button button = (Button) view.findViewById(R.id.listbtn);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SportListActivity.class);
				startActivity(intent);
			}
		});
		// 当天详情
		view.findViewById(R.id.sportlal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SportsScrollActivity.class);
				// sevenDayMsg keeps the list sorted with today last, so this opens today.
				intent.putExtra("sportInfo", msglist.get(msglist.size() - 1));
				startActivity(intent);
			}
		});
		// msglist is still empty here, so sevenDayMsg starts its seven days from today.
		loadmsg();
		sevenDayMsg();
		((MainActivity) context).showUpTime(view, "sport");
		((MainActivity) context).loadSport();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The goal and the distance unit may have changed in the settings.
		if (view != null) {
			refnow();
		}
	}

	public void loadNewmsg() {
		((MainActivity) context).loadSport();
	}

	/**
	 * Today (the newest entry after sevenDayMsg): steps, distance, calories and the ring.
	 */
	public void refnow() {
		SportInfo info = msglist.get(msglist.size() - 1);
		// The goal is 10000 steps unless "sporttxt" is stored in "smartam".
		int goal = context.getSharedPreferences("smartam", Context.MODE_PRIVATE).getInt("sporttxt", 10000);
		bstxt.setText(info.stepCount + "");
		mbbstxt.setText(getString(R.string.target) + " " + goal);
		int unitv = Tools.readUnit(3, context);
		kmtxt.setText(Tools.changelength(unitv, (int) info.distance));
		// A unit value of 1 shows kilometres; any other value shows miles.
		if (unitv == 1) {
			unittxt.setText("Km");
		} else {
			unittxt.setText("Mile");
		}
		kcaltxt.setText(info.totalCalories + " Kcal");
		// Example: 7500 steps of 10000 give 270 degrees, and 12000 steps give 432, capped at 360;
		// a goal of 0 is treated as 1, so nothing is divided by zero.
		sportConView.startAngle = (int) Math.min(360, info.stepCount * 360 / Math.max(goal, 1));
		sportConView.invalidate();
	}

	/**
	 * Reads the stored days: the last seven, or the week before the oldest one shown.
	 */
	public void loadmsg() {
		List<SportInfo> mdlist = SqlTools.sportLoad7DatyMsg();
		if (msglist.size() > 0) {
			SportInfo sportinfo = msglist.get(0);
			mdlist = SqlTools.sportLoad7DatyMsg(sportinfo.date.getTime());
		}
		for (SportInfo sportinfo : mdlist) {
			boolean issame = false;
			for (SportInfo osportinfo : sqlmsglist) {
				// Days whose dateformat is already held are skipped, so re-reading a week adds
				// nothing.
				if (sportinfo.dateformat.equals(osportinfo.dateformat)) {
					issame = true;
				}
			}
			if (!issame) {
				sqlmsglist.add(sportinfo);
			}
		}
	}

	/**
	 * Adds seven days before the oldest shown (today and the six before at first) and redraws.
	 */
	public void sevenDayMsg() {
		Calendar ca = Calendar.getInstance();
		// The loop steps back before each read, so starting at tomorrow yields today and the six
		// days before. Later calls start at the oldest day shown and add the seven days before it.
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
			SportInfo sinfo = null;
			for (SportInfo info : sqlmsglist) {
				if (info.dateformat.equals(dataformat)) {
					sinfo = info;
				}
			}
			// A day with no stored row gets an empty SportInfo carrying only its date, so the
			// chart has a point for every day.
			if (sinfo == null) {
				sinfo = new SportInfo();
				sinfo.date = newdate;
				sinfo.fameDate();
			}
			msglist.add(sinfo);
		}
		// The new, older days were appended last, so sorting restores oldest-first order.
		Collections.sort(msglist, new ComparatorValues());
		showlist.clear();
		int maxvalue = 0;
		// Column step: screen width less 69 dp, split by seven. Days past the seventh lie beyond
		// one screen width.
		int maxwidth = (Tools.getwindowwidth((Activity) context) - Tools.dip2px(context, 69)) / 7;
		for (int i = 0; i < msglist.size(); i++) {
			SportInfo info = msglist.get(i);
			if (info.stepCount > maxvalue) {
				maxvalue = (int) info.stepCount;
			}
			info.px = maxwidth * i;
			info.py = (int) info.stepCount;
			showlist.add(info.dateformatshow + ":" + info.px + "," + info.py);
		}
		// Rounds the max up to the next thousand steps, at least 1000.
		int ys = maxvalue / 1000;
		// Example: a maximum of 8450 steps gives 8, then 9 for the remainder, so the scale is
		// 9000; a maximum of 0 gives 1000.
		if (maxvalue % 1000 > 0) {
			ys++;
		}
		if (ys == 0) {
			ys = 1;
		}
		maxvalue = ys * 1000;
		tjbsView.listsp1 = msglist;
		tjbsView.refChart(showlist, null, maxvalue);
		refnow();
	}

	/**
	 * The synced day records (SportInfo.initWithData): one stored row a day, the newest wins.
	 */
	public void pertMsg(List<byte[]> readlist) {
		// The sync time is saved before the empty check, so an empty sync still counts as done.
		Tools.saveUpTime(context, "sport");
		((MainActivity) context).showUpTime(view, "sport");
		if (readlist.size() == 0) {
			return;
		}
		for (byte[] data : readlist) {
			SportInfo sportinfo = new SportInfo();
			sportinfo.initWithData(data);
			// Records left without a date by initWithData are not stored.
			if (sportinfo.date != null) {
				sportinfo.sqlinster();
			}
		}
		// Both lists are rebuilt from storage, so the chart returns to the newest seven days and
		// earlier weeks loaded by scrolling drop out.
		msglist.clear();
		sqlmsglist.clear();
		loadmsg();
		sevenDayMsg();
	}

	/**
	 * Sorts ascending by date.
	 */
	public class ComparatorValues implements java.util.Comparator<SportInfo> {
		/**
		 * The times are compared rather than subtracted, since the difference of two long values
		 * need not fit in an int.
		 */
		public int compare(SportInfo object1, SportInfo object2) {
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
