package com.alreto.aercoach;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alreto.aercoach.ui.SportConView;
import com.alreto.aercoach.ui.TjbsView;
import com.alreto.model.HeartInfo;
import com.alreto.tools.SqlTools;
import com.alreto.tools.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.alreto.aercoach.Screens.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs and their sport, sleep and heart records, synced from the
 * watch stand-in after a log-in; then the rules they rest on (two readings in a type-18 frame,
 * sessions split by the mode byte, one stored row a day, pages of 20, seven days and the week
 * before). Popups come from a long press and charts scroll by drags, as MotionEvents; the screen
 * is a phone's size, so the charts lie within it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class DataTabsTest {

	@Test
	public void mainScreenTabsSyncStoreAndShowWhen() {
		Watch watch = new Watch("SmartAM-01");
		watch.records.put(0xD2, list(sport(0, 4000, 3210, 150, 90)));
		watch.records.put(0xD3, list(sleep(at(0, 1, 0), 300, 240, 40, 20)));
		watch.records.put(0xD4, list(heart(0xF3, at(0, 1, 0), 72)));
		MainActivity main = Screens.mainScreen(watch);
		View sport = synced(main.sportMain);
		assertEquals("4000", text(sport, R.id.bstxt));

		main.findViewById(R.id.found_text).performClick();
		View sleep = synced(main.sleepMain);
		assertTrue(main.sleepMain.isVisible() && !main.sportMain.isVisible());
		assertEquals("240m", text(sleep, R.id.sleepsj));

		main.findViewById(R.id.offic_text).performClick();
		View heart = synced(main.heartMain);
		assertTrue(main.heartMain.isVisible() && !main.sleepMain.isVisible());
		assertEquals("72", text(heart, R.id.maxtxt));

		main.findViewById(R.id.setting_text).performClick();
		Watch.pump(200);
		assertTrue(main.setMain.isVisible() && !main.heartMain.isVisible());
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(watch.sent(0xD2).size(), watch.sent(0xD3).size(),
				watch.sent(0xD4).size()));

		// Back on the sport tab a tap on the chart syncs again: today's row is replaced, not added.
		watch.records.put(0xD2, list(sport(0, 5000, 4000, 180, 100)));
		main.findViewById(R.id.course_text).performClick();
		tjbs(sport).findViewById(R.id.muview).performClick();
		Watch.waitFor(() -> "5000".equals(text(sport, R.id.bstxt)), 5000);
		assertEquals(2, watch.sent(0xD2).size());
		assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1), Arrays.asList(rows("SportInfo"), rows("SleepInfo"),
				rows("SleepList"), rows("HeartInfo"), rows("HeartList"), rows("HeartMsgList")));
	}

	@Test
	public void mainScreenComesBackWhenAndroidMakesItAgain() {
		StartExample.startServices();
		Screens.openLogin();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		for (int tab : new int[] { R.id.found_text, R.id.offic_text, R.id.setting_text }) {
			screen.get().findViewById(tab).performClick();
			Watch.pump(100);
		}
		screen.recreate();
		Watch.pump(300);
		// the tabs open anew, the sport tab alone in front
		assertEquals(1, ((android.view.ViewGroup) screen.get().findViewById(R.id.content)).getChildCount());
		assertTrue(screen.get().sportMain.isVisible());
	}

	@Test
	public void sportTodayChartWeeksListAndDetail() {
		Watch watch = new Watch("SmartAM-01");
		List<byte[]> days = new ArrayList<byte[]>();
		for (int back = 21; back >= 0; back--) {
			int steps = back == 0 ? 4000 : back == 3 ? 8000 : 1000 + back;
			days.add(sport(back, steps, back == 0 ? 3210 : back == 3 ? 6000 : steps, back == 0 ? 150 : 100 + back, 90));
		}
		watch.records.put(0xD2, days);
		MainActivity main = Screens.mainScreen(watch);
		View tab = synced(main.sportMain);
		assertEquals("4000", text(tab, R.id.bstxt));
		assertEquals("3.21 Km 150 Kcal Goal 10000", text(tab, R.id.kmtxt) + " " + text(tab, R.id.unittxt) + " "
				+ text(tab, R.id.kcaltxt) + " " + text(tab, R.id.mbbstxt));
		assertEquals(144, ((SportConView) tab.findViewById(R.id.sportConView)).startAngle);

		// Seven days, from six days ago to today; a long press shows one day's values.
		TjbsView chart = tjbs(tab);
		assertEquals(7, chart.listsp1.size());
		assertEquals(1006, chart.listsp1.get(0).stepCount);
		assertEquals(day(0), chart.listsp1.get(6).dateformat);
		assertEquals("Steps:8000\nKm:6.00\nKcal:103", popup(main, chart, chart.listsp1.get(3).px));

		// Dragged to its start, the chart adds the week before.
		weekBefore(main, chart, () -> chart.listsp1.size() > 7);
		assertEquals(14, chart.listsp1.size());
		assertEquals(day(13), chart.listsp1.get(0).dateformat);
		assertEquals(1013, chart.listsp1.get(0).stepCount);

		// A goal and miles chosen in the settings show after the next sync.
		main.getSharedPreferences("smartam", Context.MODE_PRIVATE).edit().putInt("sporttxt", 5000).commit();
		Tools.saveUnit(3, 2, main);
		chart.findViewById(R.id.muview).performClick();
		Watch.waitFor(() -> text(tab, R.id.mbbstxt).equals("Goal 5000"), 5000);
		assertEquals("1.99 Mile", text(tab, R.id.kmtxt) + " " + text(tab, R.id.unittxt));
		assertEquals(288, ((SportConView) tab.findViewById(R.id.sportConView)).startAngle);

		// The list: a row a day, 20 a page, the next page by pulling up at its end.
		tab.findViewById(R.id.listbtn).performClick();
		SportListActivity records = Screens.next(main, SportListActivity.class);
		ListView list = records.mPullRefreshListView.getRefreshableView();
		assertEquals(20, records.msglist.size());
		pullUp(records, records.mPullRefreshListView);
		assertEquals(22, records.msglist.size());
		assertEquals(day(21), records.msglist.get(21).dateformat);
		tapRow(list, "8000");
		SportsScrollActivity detail = Screens.next(records, SportsScrollActivity.class);
		View screen = detail.getWindow().getDecorView();
		assertEquals("8000 Steps 3.73 Mile Goal 5000", text(screen, R.id.bstxt) + " " + text(screen, R.id.kmtxt)
				+ " " + text(screen, R.id.unittxt) + " " + text(screen, R.id.mbbstxt));
	}

	@Test
	public void sleepChartWeeksPagedListAndDetail() {
		Watch watch = new Watch("SmartAM-01");
		List<byte[]> nights = new ArrayList<byte[]>();
		for (int back = 40; back >= 20; back--) {
			nights.add(sleep(at(back, 2, 0), 400, 300, 60, 40));
		}
		nights.add(sleep(at(9, 2, 0), 420, 360, 40, 20));
		nights.add(sleep(at(3, 2, 0), 400, 300, 60, 40));
		nights.add(sleep(at(0, 1, 0), 300, 240, 40, 20));
		nights.add(sleep(at(0, 4, 0), 180, 150, 20, 10));
		watch.records.put(0xD3, nights);
		MainActivity main = Screens.mainScreen(watch);
		synced(main.sportMain);
		main.findViewById(R.id.found_text).performClick();
		View tab = synced(main.sleepMain);

		// Today's two records make one day: 390 of 480 minutes asleep.
		assertEquals("390m Efficiency 81%", text(tab, R.id.sleepsj) + " " + text(tab, R.id.sleepxl));
		TjbsView chart = tjbs(tab);
		assertEquals(7, chart.lists1.size());
		assertEquals(day(6), chart.lists1.get(0).dateformat);
		assertTrue(popup(main, chart, chart.lists1.get(3).px).endsWith("\nAsleep:75%\nAwake:25%"));
		weekBefore(main, chart, () -> chart.lists1.size() > 7);
		assertEquals(14, chart.lists1.size());
		assertEquals(360, chart.lists1.get(4).inSleepTime);

		// The list: 20 records a page; pulling up at its end loads the other 5.
		tab.findViewById(R.id.listbtn).performClick();
		SleepListActivity records = Screens.next(main, SleepListActivity.class);
		ListView list = records.mPullRefreshListView.getRefreshableView();
		assertEquals(20, records.msglist.size());
		final int[] told = new int[1];
		records.listAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		pullUp(records, records.mPullRefreshListView);
		assertEquals(25, records.msglist.size());
		assertEquals(1, told[0]); // the list was told of the new page
		tapRow(list, "240m");
		SleepDetailActivity detail = Screens.next(records, SleepDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Efficiency 80% 240m 20", text(screen, R.id.sleepxl) + " " + text(screen, R.id.sleept1) + " "
				+ text(screen, R.id.sleepw));
		assertEquals(Tools.timeFormat(at(0, 1, 0).getTime(), detail.getString(R.string.mmm_dd_yyyy)),
				text(screen, R.id.smtime));
		assertEquals("Tjz2View", ((android.view.ViewGroup) screen.findViewById(R.id.muview)).getChildAt(0)
				.getClass().getSimpleName());
	}

	@Test
	@Config(qualifiers = "w320dp-h640dp") // a narrow phone, for the rename dialog
	public void heartSessionsMonitorRenameAndCompare() {
		Watch watch = new Watch("SmartAM-01");
		watch.records.put(0xD4, list(heart(0xF4, at(9, 10, 0), 85), heart(0xF6, at(9, 10, 1), 88),
				heart(0xF3, at(2, 12, 0), 190),
				heart(0xF4, at(0, 0, 1), 80), heart2(0xF5, at(0, 0, 2), 150, 0xF6, at(0, 0, 3), 95),
				heart(0xF4, at(0, 0, 4), 120), heart(0xF6, at(0, 0, 5), 60)));
		MainActivity main = Screens.mainScreen(watch);
		synced(main.sportMain);
		main.findViewById(R.id.offic_text).performClick();
		View tab = synced(main.heartMain);

		// The newest day's max and min; the week's readings in the chart.
		assertEquals("150 60", text(tab, R.id.maxtxt) + " " + text(tab, R.id.mintxt));
		TjbsView chart = tjbs(tab);
		HeartInfo noon = null;
		for (HeartInfo reading : chart.listh1) {
			if (reading.rateVale == 190) {
				noon = reading;
			}
		}
		assertEquals(11, chart.listh1.size()); // 6 readings, 5 days without any
		assertEquals(day(2) + "\n12:00:00\nHeart rate:190", popup(main, chart, noon.px));
		weekBefore(main, chart, () -> chart.listh1.size() > 11);
		assertEquals(19, chart.listh1.size());

		// The sessions, newest first; a row's mail has a line a reading.
		tab.findViewById(R.id.listbtn).performClick();
		HeartListActivity sessions = Screens.next(main, HeartListActivity.class);
		ListView list = sessions.mPullRefreshListView.getRefreshableView();
		assertEquals(4, sessions.msglist.size());
		View first = row(list, "00:01:00");
		assertEquals("150 80", text(first, R.id.maxtxt) + " " + text(first, R.id.mintxt));
		first.findViewById(R.id.sendbtn).performClick();
		Intent mail = shadowOf(sessions).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(day(0) + " 00:01:00  80\n" + day(0) + " 00:02:00  150\n" + day(0) + " 00:03:00  95\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// The monitor shows the session's curve; rename stores the name.
		tapRow(list, "00:01:00");
		HeartRateMonitorActivity monitor = Screens.next(sessions, HeartRateMonitorActivity.class);
		assertEquals(Arrays.asList(80L, 150L, 95L), rates(monitor.msglist));
		assertEquals("150 80", text(monitor.getWindow().getDecorView(), R.id.maxtxt) + " "
				+ text(monitor.getWindow().getDecorView(), R.id.mintxt));
		monitor.findViewById(R.id.renamebtn).performClick();
		Dialog rename = Screens.dialog();
		((EditText) rename.findViewById(R.id.message)).setText("Morning run");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((TextView) rename.findViewById(R.id.cancel_btn)).getLineCount());
		rename.findViewById(R.id.confirm_btn).performClick();
		assertTrue(Screens.shows(monitor.findViewById(R.id.navigationbar), "Morning run"));

		// Compare: the monitor's session against one picked from the list, both curves with names.
		monitor.findViewById(R.id.dbbtn).performClick();
		HeartListActivity pick = Screens.next(monitor, HeartListActivity.class);
		ListView picklist = pick.mPullRefreshListView.getRefreshableView();
		assertEquals(3, pick.msglist.size()); // the monitor's sessions only
		assertEquals("Morning run", text(row(picklist, "150"), R.id.titletxt));
		tapRow(picklist, "00:04:00");
		HeartRagteCompareActivity compare = Screens.next(pick, HeartRagteCompareActivity.class);
		View both = compare.getWindow().getDecorView();
		assertEquals("Morning run 00:04:00", text(both, R.id.jc2) + " " + text(both, R.id.jc1));
		TjbsView curves = tjbs(both);
		assertEquals("200", ((TextView) curves.findViewWithTag("104")).getText().toString());
		assertEquals("Morning run\nHeart rate:80 00:04:00\nHeart rate:120", popup(compare, curves, 0));

		// Back in the list the session is read again, with its name.
		monitor.findViewById(R.id.nav_btn_left).performClick();
		Screens.back(sessions, monitor);
		assertEquals("Morning run", text(row(list, "150"), R.id.titletxt));
	}

	@Test
	public void heartFramesSessionsAndOneRowADay() {
		Watch watch = new Watch("SmartAM-01");
		// A frame whose second byte is 18 holds two readings; a reading marked F3 or F6 ends its session.
		// The second reading is older than the first, so it is skipped.
		List<byte[]> frames = list(heart(0xF4, at(0, 0, 2), 70), heart2(0xF4, at(0, 0, 1), 70, 0xF6, at(0, 0, 2), 75),
				heart2(0xF3, at(0, 0, 3), 88, 0xF4, at(0, 0, 4), 100), heart(0xF6, at(0, 0, 5), 110));
		for (int i = 0; i < 18; i++) {
			frames.add(heart(0xF3, at(0, 1, i), 90));
		}
		// A reading older than the one before it is skipped.
		frames.add(heart(0xF3, at(0, 0, 30), 90));
		watch.records.put(0xD4, frames);
		MainActivity main = Screens.mainScreen(watch);
		synced(main.sportMain);
		main.findViewById(R.id.offic_text).performClick();
		View tab = synced(main.heartMain);
		assertEquals("110 70", text(tab, R.id.maxtxt) + " " + text(tab, R.id.mintxt));
		assertEquals("200", ((TextView) tjbs(tab).findViewWithTag("104")).getText().toString()); // the chart's top

		// The sessions: 20 a page, the rest by pulling up.
		tab.findViewById(R.id.listbtn).performClick();
		HeartListActivity sessions = Screens.next(main, HeartListActivity.class);
		assertEquals(20, sessions.msglist.size());
		pullUp(sessions, sessions.mPullRefreshListView);
		assertEquals(21, sessions.msglist.size());
		List<HeartInfo> split = sessions.msglist.subList(18, 21);
		assertEquals(Arrays.asList(2, 1, 2), Arrays.asList(split.get(2).mode, split.get(1).mode, split.get(0).mode));
		assertEquals(Arrays.asList(70L, 75L), rates(SqlTools.heartMsgList(split.get(2).uuid)));
		assertEquals(Arrays.asList(88L), rates(SqlTools.heartMsgList(split.get(1).uuid)));
		assertEquals(Arrays.asList(100L, 110L), rates(SqlTools.heartMsgList(split.get(0).uuid)));

		// A later sync of the same day widens that day's one stored row.
		watch.records.put(0xD4, list(heart(0xF3, at(0, 2, 0), 130)));
		tjbs(tab).findViewById(R.id.muview).performClick();
		Watch.waitFor(() -> "130".equals(text(tab, R.id.maxtxt)), 5000);
		assertEquals("70", text(tab, R.id.mintxt));
		assertEquals(1, rows("HeartInfo"));
	}

	// ---- what the watch holds

	static List<byte[]> list(byte[]... frames) {
		return new ArrayList<byte[]>(Arrays.asList(frames));
	}

	/** back days ago at hour:minute. */
	static Calendar at(int back, int hour, int minute) {
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.DAY_OF_MONTH, -back);
		ca.set(Calendar.HOUR_OF_DAY, hour);
		ca.set(Calendar.MINUTE, minute);
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.MILLISECOND, 999);
		return ca;
	}

	static String day(int back) {
		return Tools.timeFormat(at(back, 12, 0).getTime(), "yyyy-MM-dd");
	}

	/** A sport day: BCD date, steps and metres (3 bytes), kcal and sport kcal (2), low byte first. */
	static byte[] sport(int back, int steps, int metres, int kcal, int sportKcal) {
		Calendar ca = at(back, 12, 0);
		return Watch.frame(0xE2, 0x12, 0x00, Tools.BCD_CO(ca.get(Calendar.YEAR) % 100),
				Tools.BCD_CO(ca.get(Calendar.MONTH) + 1), Tools.BCD_CO(ca.get(Calendar.DAY_OF_MONTH)),
				steps, steps >> 8, steps >> 16, metres, metres >> 8, metres >> 16, kcal, kcal >> 8,
				sportKcal, sportKcal >> 8, 0, 0);
	}

	/** A sleep record: its start (4 bytes), total (3), asleep, moving and woken minutes (2 each). */
	static byte[] sleep(Calendar start, int total, int asleep, int moving, int woken) {
		long s = seconds(start);
		return Watch.frame(0xE3, 0x10, 0x00, (int) s, (int) (s >> 8), (int) (s >> 16), (int) (s >> 24), total,
				total >> 8, total >> 16, asleep, asleep >> 8, moving, moving >> 8, woken, woken >> 8);
	}

	/** One heart reading: the mode byte, its time (4 bytes), the rate. */
	static byte[] heart(int mode, Calendar time, int rate) {
		long s = seconds(time);
		return Watch.frame(0xE4, 0x0A, mode, (int) s, (int) (s >> 8), (int) (s >> 16), (int) (s >> 24), rate, 0, 0);
	}

	/** Two heart readings in one frame, whose second byte is 18. */
	static byte[] heart2(int mode, Calendar time, int rate, int mode2, Calendar time2, int rate2) {
		long s = seconds(time), s2 = seconds(time2);
		return Watch.frame(0xE4, 18, mode, (int) s, (int) (s >> 8), (int) (s >> 16), (int) (s >> 24), rate, 0, 0,
				mode2, (int) s2, (int) (s2 >> 8), (int) (s2 >> 16), (int) (s2 >> 24), rate2, 0, 0);
	}

	/** The watch's seconds since 1999-12-31 23:59:59.999, local time. */
	static long seconds(Calendar time) {
		Calendar base = Calendar.getInstance();
		base.set(1999, 11, 31, 23, 59, 59);
		base.set(Calendar.MILLISECOND, 999);
		return (time.getTimeInMillis() - base.getTimeInMillis()) / 1000;
	}

	// ---- what a user sees and does

	/** The tab's view, once it is open, its sync has ended and it shows when. */
	static View synced(Fragment tab) {
		Watch.waitFor(() -> tab.getView() != null
				&& text(tab.getView(), R.id.uptime).matches("Last synced .*\\d\\d:\\d\\d"), 5000);
		return tab.getView();
	}

	static TjbsView tjbs(View root) {
		return (TjbsView) root.findViewById(R.id.tjbsView);
	}

	static int rows(String table) {
		Cursor cursor = Tools.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	static List<Long> rates(List<HeartInfo> readings) {
		List<Long> list = new ArrayList<Long>();
		for (HeartInfo info : readings) {
			list.add(info.rateVale);
		}
		return list;
	}

	/** The row of the list, scrolled to its top, that shows text. */
	static View row(ListView list, String text) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static void tapRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/**
	 * A finger held on the chart at x (a point's x in the chart) until the long press, then moved a
	 * little: the popup's text, or "" when none shows whole. The finger is then lifted.
	 */
	static String popup(Activity screen, TjbsView chart, int x) {
		View content = chart.findViewById(R.id.muview);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		float sx = at[0] + x + Tools.dip2px(screen, 15), sy = at[1] + content.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(screen, down, MotionEvent.ACTION_DOWN, sx, sy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(screen, down, MotionEvent.ACTION_MOVE, sx + 1, sy);
		String shown = "";
		for (String id : new String[] { "contxt", "contxt1", "contxt2" }) {
			View text = chart.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
			Rect seen = new Rect();
			if (text != null && text.isShown() && text.getGlobalVisibleRect(seen) && seen.width() == text.getWidth()
					&& seen.height() == text.getHeight()) {
				shown += (shown.isEmpty() ? "" : " ") + ((TextView) text).getText();
			}
		}
		touch(screen, down, MotionEvent.ACTION_UP, sx + 1, sy);
		return shown;
	}

	/** A finger drags the chart to its end, then back to its start until the week before shows. */
	static void weekBefore(Activity screen, TjbsView chart, BooleanSupplier shown) {
		drag(screen, chart, -10, () -> false);
		drag(screen, chart, 2, shown);
		assertTrue(shown.getAsBoolean());
	}

	/** A finger drags the chart by step pixels at a time, at most 50 steps, until done says so. */
	static void drag(Activity screen, TjbsView chart, int step, BooleanSupplier done) {
		int[] at = new int[2];
		chart.getLocationInWindow(at);
		float x = at[0] + chart.getWidth() / 2f, y = at[1] + chart.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(screen, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			x += step;
			touch(screen, down, MotionEvent.ACTION_MOVE, x, y);
		}
		// The finger rests before it lifts, so the chart doesn't fling on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		touch(screen, down, MotionEvent.ACTION_MOVE, x, y);
		touch(screen, down, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list to its end, then a finger pulls it up and lets go. */
	static void pullUp(Activity screen, PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int[] at = new int[2];
		pull.getLocationInWindow(at);
		float sx = at[0] + pull.getWidth() / 2f, sy = at[1] + pull.getHeight() * 0.8f;
		long down = SystemClock.uptimeMillis();
		touch(screen, down, MotionEvent.ACTION_DOWN, sx, sy);
		for (int i = 1; i <= 10; i++) {
			touch(screen, down, MotionEvent.ACTION_MOVE, sx, sy - pull.getHeight() * 0.06f * i);
		}
		touch(screen, down, MotionEvent.ACTION_UP, sx, sy - pull.getHeight() * 0.6f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	static void touch(Activity screen, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		screen.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
