/*
 * Walks the settings tab and each screen it opens, and checks what is stored in the app's
 * "smartam" preferences, what toast appears and which frame reaches the watch. Most tests create a
 * Watch, log in through Screens.mainScreen and open a screen with open(). They then act on the
 * views and read the last frame of a command with sent(), which waits for the app's threads. ok(),
 * backTo() and settings() stand in for a tap on a dialog's OK, a return to the main screen and a
 * tap on the tab, each pumping the main looper so the app's work settles. Preferences and the
 * watch's frame log are the state the helpers and the app share.
 */
package com.alreto.aercoach.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alreto.aercoach.MainActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.Screens;
import com.alreto.aercoach.StartExample;
import com.alreto.aercoach.Watch;
import com.alreto.aercoach.WeekActivity;
import com.alreto.model.LongSitInfo;
import com.alreto.model.UserInfo;
import com.alreto.tools.Tools;
import com.gghl.view.wheelcity.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alreto.aercoach.Screens.text;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab and its screens, each change going to the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsRowsOpenTheirScreensAndCalibrationAndResetAskFirst() {
		Watch watch = new Watch("SmartAM-01");
		MainActivity main = Screens.mainScreen(watch);
		ListView rows = settings(main);
		// The array index is the list row; rows 7 and 8 are null because they open a question, not
		// a screen, and are checked by the next loop.
		Class<?>[] screens = { RegisterDetailActivity.class, UnitSelectActivity.class, ClockActivity.class,
				LongSitActivity.class, AntiLostActivity.class, WorkModeActivity.class, SportSetActivity.class,
				null, null, SoftUpdateActivity.class };
		for (int row = 0; row < screens.length; row++) {
			if (screens[row] != null) {
				rows.performItemClick(null, row, row);
				assertEquals(screens[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// Each pair is a row and the command its confirmed action writes: row 7 calibrates with D5
		// and row 8 resets with D6.
		int[][] asks = { { 7, 0xD5 }, { 8, 0xD6 } };
		String[] results = { "Calibration done", "Done" };
		for (int i = 0; i < asks.length; i++) {
			rows.performItemClick(null, asks[i][0], asks[i][0]);
			Watch.pump(100);
			// Before OK nothing may be sent, which proves the row only asks.
			assertTrue(watch.sent(asks[i][1]).isEmpty());
			ok();
			assertArrayEquals(Watch.frame(asks[i][1], 0x02), sent(watch, asks[i][1]));
			assertEquals(results[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void profileIsStoredAndSent() {
		Watch watch = new Watch("SmartAM-01");
		Screens.mainScreen(watch);
		RegisterDetailActivity profile = open(RegisterDetailActivity.class);
		((EditText) profile.findViewById(R.id.nametxt)).setText("Anna");
		((EditText) profile.findViewById(R.id.agetxt)).setText("31");
		profile.findViewById(R.id.sex2).performClick();
		// The scroll offsets pick values on the sliders; height reads 180, while weight is read
		// back from the screen, so only its agreement with the frame and preferences is checked.
		profile.findViewById(R.id.sc2).scrollTo(0, 720);
		profile.findViewById(R.id.sc3).scrollTo(300, 0);
		assertEquals("180 Cm", text(profile, R.id.cmtxt));
		int weight = Integer.parseInt(text(profile, R.id.kgtxt).replace(" Kg", ""));
		profile.findViewById(R.id.savebtn).performClick();
		// After CA and the length come height, weight, age and sex; the second sex button gives 2.
		assertArrayEquals(Watch.frame(0xCA, 0x06, 180, weight, 31, 2), sent(watch, 0xCA));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		UserInfo stored = new UserInfo();
		stored.readmsg(profile);
		assertEquals("Anna 31 2 180 " + weight,
				stored.nickName + " " + stored.age + " " + stored.sex + " " + stored.height + " " + stored.weight);
	}

	@Test
	public void emptyProfileNameOrAgeSendsNothing() {
		// Only the services run here, with no watch, so no write can reach one.
		StartExample.startServices();
		RegisterDetailActivity profile = open(RegisterDetailActivity.class);
		EditText name = (EditText) profile.findViewById(R.id.nametxt);
		EditText age = (EditText) profile.findViewById(R.id.agetxt);
		// A name of a single space is refused like an empty age; both attempts must give the same
		// toast.
		for (String[] fields : new String[][] { { " ", "31" }, { "Anna", "" } }) {
			name.setText(fields[0]);
			age.setText(fields[1]);
			profile.findViewById(R.id.savebtn).performClick();
			Watch.pump(100);
			assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
		}
		// Nothing is stored, and none of the broadcasts the app sent carries type 1.
		assertNull(prefs().getString("userinfo", null));
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertTrue(sent.getIntExtra("type", 0) != 1);
		}
	}

	@Test
	public void unitsAreStoredSentAndShown() {
		Watch watch = new Watch("SmartAM-01");
		MainActivity main = Screens.mainScreen(watch);
		UnitSelectActivity units = open(UnitSelectActivity.class);
		ListView list = (ListView) units.findViewById(R.id.listview);
		// Each click marks its row, as the tick string shows: rows 0, 4 and 6 give "x---x-x".
		for (int row : new int[] { 0, 4, 6 }) {
			list.performItemClick(null, row, row);
		}
		String ticks = "";
		for (int row = 0; row < 7; row++) {
			ticks += list.getAdapter().getView(row, null, list).findViewById(R.id.dagou).getVisibility() == View.VISIBLE ? "x" : "-";
		}
		assertEquals("x---x-x", ticks);
		Screens.click(units.getWindow().getDecorView(), "Save");
		// The three unit choices go out as 1, 3, 2, and readUnit returns the same values for kinds
		// 1 to 3.
		assertArrayEquals(Watch.frame(0xCB, 0x05, 1, 3, 2), sent(watch, 0xCB));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("1 3 2", Tools.readUnit(1, units) + " " + Tools.readUnit(2, units) + " " + Tools.readUnit(3, units));

		RegisterDetailActivity profile = open(RegisterDetailActivity.class);
		// With the new units the profile shows height in feet and weight in stone.
		assertEquals("5.6 Feet", text(profile, R.id.cmtxt));
		assertEquals("9.4 St", text(profile, R.id.kgtxt));
		backTo(main);
		// backTo runs the main screen's pause and resume, which is how it picks up the distance
		// unit.
		assertEquals("Mile", text(main, R.id.unittxt));
	}

	@Test
	public void alarmsSwitchAndEditAreStoredAndSent() {
		Watch watch = new Watch("SmartAM-01");
		Screens.mainScreen(watch);
		ClockActivity clock = open(ClockActivity.class);
		ListView list = (ListView) clock.findViewById(R.id.listview);
		assertEquals("08:00", text(list.getChildAt(0), R.id.timingtime));
		assertEquals("Alarms 1 Every day", text(list.getChildAt(0), R.id.timinglal));
		list.getChildAt(0).findViewById(R.id.wiperSwitch1).performClick();
		// Three four-byte alarm blocks follow CC and 14; only the first block's leading byte
		// changes with the switch, and 0x7F has the seven low bits set, matching "Every day".
		assertArrayEquals(Watch.frame(0xCC, 14, 1, 0x08, 0, 0x7F, 2, 0x08, 0, 0x7F, 2, 0x08, 0, 0x7F), sent(watch, 0xCC));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		list.performItemClick(list.getChildAt(1), 1, 1);
		ClockMakeActivity make = Screens.next(clock, ClockMakeActivity.class);
		((WheelView) make.findViewById(R.id.hour)).setCurrentItem(6);
		((WheelView) make.findViewById(R.id.min)).setCurrentItem(30);
		make.findViewById(R.id.repeatview).performClick();
		WeekActivity week = Screens.next(make, WeekActivity.class);
		ListView days = (ListView) week.findViewById(R.id.listview);
		// The five clicks clear days 0 to 4, leaving the weekend, stored as "6,7" and sent as
		// 0x60, bits 5 and 6.
		for (int day = 0; day < 5; day++) {
			days.performItemClick(null, day, day);
		}
		Screens.click(week.getWindow().getDecorView(), "Save");
		Screens.back(make, week);
		assertEquals("Repeat Weekend", text(make, R.id.repeattxt));
		Screens.click(make.getWindow().getDecorView(), "Save");
		Screens.back(clock, make);
		assertEquals("06:30", text(list.getChildAt(1), R.id.timingtime));
		assertEquals("Alarms 2 Weekend", text(list.getChildAt(1), R.id.timinglal));
		// The time goes out in hex digits, so 06:30 is 0x06, 0x30; only the second block changes.
		assertArrayEquals(Watch.frame(0xCC, 14, 1, 0x08, 0, 0x7F, 2, 0x06, 0x30, 0x60, 2, 0x08, 0, 0x7F), sent(watch, 0xCC));
		// Index 1 in the keys is the second alarm, the row edited here.
		assertEquals("6:30 6,7", prefs().getInt("clock_hour1", 0) + ":" + prefs().getInt("clock_min1", 0) + " "
				+ prefs().getString("clock_week1", ""));
	}

	@Test
	public void sedentaryReminderSwitchesAtOnceAndSavesItsTimes() {
		Watch watch = new Watch("SmartAM-01");
		Screens.mainScreen(watch);
		LongSitActivity sit = open(LongSitActivity.class);
		sit.findViewById(R.id.wiperSwitch1).performClick();
		assertArrayEquals(Watch.frame(0xCD, 0x03, 1), sent(watch, 0xCD));

		sit.findViewById(R.id.ltimeview).performClick();
		// "30 min" is stored as remindGap 2, the byte after CD 0C in the saved frame.
		Screens.click(Screens.dialog().getWindow().getDecorView(), "30 min");
		assertEquals("30 min", text(sit, R.id.ltimetxt));
		sit.findViewById(R.id.repeatview).performClick();
		WeekActivity week = Screens.next(sit, WeekActivity.class);
		((ListView) week.findViewById(R.id.listview)).performItemClick(null, 5, 5);
		Screens.click(week.getWindow().getDecorView(), "Save");
		Screens.back(sit, week);
		assertEquals("Mon Tue Wed Thu Fri Sat", text(sit, R.id.repeattxt));
		sit.findViewById(R.id.begintxt1).performClick();
		View wheels = Screens.dialog().getWindow().getDecorView();
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(8);
		((WheelView) wheels.findViewById(R.id.min)).setCurrentItem(15);
		Screens.click(wheels, "OK");
		assertEquals("Start 08:15", text(sit, R.id.begintxt1));

		Screens.click(sit.getWindow().getDecorView(), "Save");
		// 0x3F, the six low bits, is Monday to Saturday, stored as "1,2,3,4,5,6"; times use hex
		// digits, so 08:15 is 0x08, 0x15.
		assertArrayEquals(Watch.frame(0xCD, 0x0C, 2, 0x3F, 0x08, 0x15, 0x12, 0, 0x14, 0, 0x18, 0), sent(watch, 0xCD));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		LongSitInfo stored = new LongSitInfo();
		stored.setValue(sit);
		assertEquals("true 2 1,2,3,4,5,6 08:15", stored.open + " " + stored.remindGap + " " + stored.valueArray + " " + stored.getTime1());
	}

	@Test
	public void workModeStagesAreSavedAndOpenResetsTheLink() {
		Watch watch = new Watch("SmartAM-01");
		MainActivity main = Screens.mainScreen(watch);
		settings(main).performItemClick(null, 5, 5);
		WorkModeActivity work = Screens.next(main, WorkModeActivity.class);
		View stages = work.findViewById(R.id.conview);
		for (int i = 0; i < 3; i++) {
			work.findViewById(R.id.addtxt).performClick();
		}
		// The tags ending in 1, 2 and 3 are the name, the time and the heart-rate bounds of the
		// stage being edited.
		stages.findViewWithTag("201").performClick();
		View rename = Screens.dialog().getWindow().getDecorView();
		((EditText) rename.findViewById(R.id.message)).setText("Sprint");
		rename.findViewById(R.id.confirm_btn).performClick();
		stages.findViewWithTag("202").performClick();
		View time = Screens.dialog().getWindow().getDecorView();
		((WheelView) time.findViewById(R.id.wheelcity_country)).setCurrentItem(25);
		Screens.click(time, "Save");
		stages.findViewWithTag("203").performClick();
		View bounds = Screens.dialog().getWindow().getDecorView();
		((WheelView) bounds.findViewById(R.id.wheelcity_country)).setCurrentItem(20);
		((WheelView) bounds.findViewById(R.id.wheelcity_city)).setCurrentItem(110);
		Screens.click(bounds, "Save");
		assertEquals("Sprint 25 min Heart rate 60~150", text(stages.findViewWithTag("201")) + " "
				+ text(stages.findViewWithTag("202")) + " " + text(stages.findViewWithTag("203")));
		stages.findViewWithTag("302").performLongClick();
		ok();
		assertEquals(View.GONE, stages.findViewWithTag("600").getVisibility());

		Screens.click(work.getWindow().getDecorView(), "Save");
		// The edited stage goes out as 25, 60, 150 right after the 3.
		assertArrayEquals(Watch.frame(0xD7, 15, 3, 25, 60, 150, 15, 55, 90, 20, 50, 120, 20, 50, 120), sent(watch, 0xD7));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getString("workmode", "").contains("Sprint"));

		work.findViewById(R.id.openbtn).performClick();
		assertArrayEquals(Watch.frame(0xD1, 0x02), sent(watch, 0xD1));
		// Open sends D1 02, then the screen finishes on its own with result 501 and the stored
		// "blemac" removed.
		Watch.waitFor(work::isFinishing, 3000);
		assertEquals(501, shadowOf(work).getResultCode());
		assertNull(prefs().getString("blemac", null));
		Screens.back(main, work);
		// On that result the main screen finishes and starts the login screen.
		assertTrue(main.isFinishing());
		assertEquals("com.alreto.aercoach.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fitnessGoalIsReadBackByTheSportTab() {
		MainActivity main = Screens.mainScreen(new Watch("SmartAM-01"));
		SportSetActivity goal = open(SportSetActivity.class);
		EditText steps = (EditText) goal.findViewById(R.id.sporttxt);
		assertEquals("10000", steps.getText().toString());
		// An empty goal is refused with the same toast as the profile; 8000 is then saved and
		// shown on the main screen as "Goal 8000".
		steps.setText("");
		Screens.click(goal.getWindow().getDecorView(), "Save");
		assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
		steps.setText("8000");
		Screens.click(goal.getWindow().getDecorView(), "Save");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		backTo(main);
		assertEquals("Goal 8000", text(main, R.id.mbbstxt));
	}

	// ---- helpers

	/** Taps OK on the question in front. */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The 50 ms of pumping lets the frame or toast that OK triggers arrive before the caller
		// checks.
		Watch.pump(50);
	}

	/** The user comes back to the main screen from another one. */
	static void backTo(MainActivity main) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		// Pausing and then resuming is what makes MainActivity reload its shown values.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		Watch.pump(100);
	}

	static <T extends Activity> T open(Class<T> type) {
		T screen = Robolectric.buildActivity(type).setup().get();
		// The screen is built without an intent; 200 ms of pumping lets its startup work on other
		// threads finish.
		Watch.pump(200);
		return screen;
	}

	/** The settings tab's list, after tapping the tab. */
	static ListView settings(MainActivity main) {
		main.findViewById(R.id.setting_text).performClick();
		Watch.pump(100);
		return (ListView) main.findViewById(R.id.listview);
	}

	/** The last frame the watch got with this command, once it has come. */
	static byte[] sent(Watch watch, int command) {
		// This waits up to 3 s for the first frame with the command; the extra 100 ms lets a later
		// frame of the same command land, so the last one returned is the final write.
		Watch.waitFor(() -> !watch.sent(command).isEmpty(), 3000);
		Watch.pump(100);
		return watch.sent(command).get(watch.sent(command).size() - 1);
	}

	static SharedPreferences prefs() {
		// This is the same preference file the app reads and writes, so the tests can check and
		// seed keys such as "blemac", "userinfo" and "update_server".
		return RuntimeEnvironment.getApplication().getSharedPreferences("smartam", Context.MODE_PRIVATE);
	}
}
