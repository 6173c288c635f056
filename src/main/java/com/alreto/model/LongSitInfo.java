/*
 * Keeps the sedentary reminder's settings in public fields: setValue fills every field from shared
 * preferences, callers change the fields, and saveValue writes every field back under the same
 * keys. Until setValue runs, the numbers are 0 and valueArray is null.
 */
package com.alreto.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sedentary reminder: on or off, the gap (1 to 4 for 15 to 60 minutes), the days as "1,2,5"
 * (1 is Monday) and two periods. Kept in the "smartam" preferences.
 */
public class LongSitInfo {
	public boolean open;
	public int remindGap;
	public String valueArray;
	public int s_hour1;
	public int s_min1;
	public int e_hour1;
	public int e_min1;
	public int s_hour2;
	public int s_min2;
	public int e_hour2;
	public int e_min2;

	/**
	 * The four getters give the first period's start and end, then the second period's start and
	 * end, each as HH:mm; hour 9 and minute 5 give "09:05".
	 */
	public String getTime1() {
		return time(s_hour1, s_min1);
	}

	public String getTime2() {
		return time(e_hour1, e_min1);
	}

	public String getTime3() {
		return time(s_hour2, s_min2);
	}

	public String getTime4() {
		return time(e_hour2, e_min2);
	}

	private String time(int hour, int min) {
		return String.format("%02d:%02d", hour, min);
	}

	// 未保存时：关，60分钟，工作日，9:00-12:00 和 14:00-18:00
	public void setValue(Context context) {
		// Each key here must match the one in saveValue. A mismatch means a saved value is never
		// read back and the default returns instead.
		SharedPreferences sp = context.getSharedPreferences("smartam", Context.MODE_PRIVATE);
		open = sp.getBoolean("longsit_open", false);
		remindGap = sp.getInt("longsit_gap", 4);
		valueArray = sp.getString("longsit_week", "1,2,3,4,5");
		s_hour1 = sp.getInt("longsit_shour1", 9);
		s_min1 = sp.getInt("longsit_smin1", 0);
		e_hour1 = sp.getInt("longsit_ehour1", 12);
		e_min1 = sp.getInt("longsit_emin1", 0);
		s_hour2 = sp.getInt("longsit_shour2", 14);
		s_min2 = sp.getInt("longsit_smin2", 0);
		e_hour2 = sp.getInt("longsit_ehour2", 18);
		e_min2 = sp.getInt("longsit_emin2", 0);
	}

	public void saveValue(Context context) {
		SharedPreferences sp = context.getSharedPreferences("smartam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("longsit_open", open);
		editor.putInt("longsit_gap", remindGap);
		editor.putString("longsit_week", valueArray);
		editor.putInt("longsit_shour1", s_hour1);
		editor.putInt("longsit_smin1", s_min1);
		editor.putInt("longsit_ehour1", e_hour1);
		editor.putInt("longsit_emin1", e_min1);
		editor.putInt("longsit_shour2", s_hour2);
		editor.putInt("longsit_smin2", s_min2);
		editor.putInt("longsit_ehour2", e_hour2);
		editor.putInt("longsit_emin2", e_min2);
		// commit writes before it returns, so a setValue right after this sees the new values.
		editor.commit();
	}
}
