/*
 * Holds the process-wide user, watch and database that SqlTools reads, plus static helpers. getDb
 * opens the database and creates the tables. makeSendMsg splits a payload into indexed frames,
 * each sealed by makeCRC16, and finishmsg gives the closing frame. The unit and sync-time helpers
 * share the "smartam" preferences file with LongSitInfo.
 */
package com.alreto.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alreto.aercoach.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Shared state (user, watch, database) and helpers for frames, units and dialogs.
 */
public class Tools {
	/**
	 * These are empty by default. Every SqlTools query filters on them, so they must be set before
	 * reads return the current user's rows.
	 */
	public static String username = "";
	public static String dev_id = "";
	/**
	 * This is null until assigned. SqlTools uses it without a null check.
	 */
	public static SQLiteDatabase db;

	/**
	 * 打开数据库并建表。三张心率表同一结构：HeartInfo 每天一行，HeartList 每段一行，
	 * HeartMsgList 每个读数一行；SleepInfo 每天一行，SleepList 每条记录一行。
	 */
	public static SQLiteDatabase getDb(Context context) {
		// CREATE TABLE IF NOT EXISTS makes repeated calls harmless. But an existing table keeps
		// its old columns if the schema here changes.
		SQLiteDatabase sdb = context.openOrCreateDatabase("smartam.db", Context.MODE_PRIVATE, null);
		String[] hearts = { "HeartInfo", "HeartList", "HeartMsgList" };
		for (String table : hearts) {
			sdb.execSQL("CREATE TABLE IF NOT EXISTS " + table
					+ " (mode INTEGER, secTotal INTEGER, rateVale INTEGER, dateformat TEXT, uuid TEXT,"
					+ " userName TEXT, dev_id TEXT, maxcount INTEGER, mincount INTEGER, title TEXT)");
		}
		String[] sleeps = { "SleepInfo", "SleepList" };
		for (String table : sleeps) {
			sdb.execSQL("CREATE TABLE IF NOT EXISTS " + table
					+ " (sec INTEGER, totalTime INTEGER, inSleepTime INTEGER, moveTime INTEGER,"
					+ " wakeUpTime INTEGER, dateformat TEXT, dev_id TEXT, userName TEXT)");
		}
		sdb.execSQL("CREATE TABLE IF NOT EXISTS SportInfo"
				+ " (date INTEGER, stepCount INTEGER, distance INTEGER, totalCalories INTEGER,"
				+ " sportCalories INTEGER, dateformat TEXT, dev_id TEXT, userName TEXT)");
		return sdb;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 15 dp at density
		// 2.75 is 41.25, which gives 41.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getwindowwidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static String timeFormat(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	/**
	 * Returns the frame with its CRC-16/MODBUS appended, low byte first.
	 */
	public static byte[] makeCRC16(byte[] frame) {
		int crc = 0xffff;
		for (byte b : frame) {
			crc ^= (b & 0xff);
			for (int i = 0; i < 8; i++) {
				if ((crc & 1) != 0) {
					// 0xA001 is the bit-reversed form of polynomial 0x8005, so the register shifts
					// right and each byte's low bit goes first.
					crc = (crc >> 1) ^ 0xa001;
				} else {
					crc = crc >> 1;
				}
			}
		}
		byte[] msg = new byte[frame.length + 2];
		System.arraycopy(frame, 0, msg, 0, frame.length);
		msg[frame.length] = (byte) (crc & 0xff);
		msg[frame.length + 1] = (byte) ((crc >> 8) & 0xff);
		return msg;
	}

	/**
	 * Cuts data into frames of at most 14 bytes each: command, frame length before the CRC, sub,
	 * frame index from 0, the bytes, then the CRC. finishmsg() ends the transfer.
	 */
	public static List<byte[]> makeSendMsg(byte[] data, int command, int sub) {
		List<byte[]> msglist = new ArrayList<byte[]>();
		// A 30-byte payload gives three frames holding 14, 14 and 2 bytes. Their length bytes are
		// 18, 18 and 6, and their indexes 0, 1 and 2. An empty payload gives an empty list.
		for (int i = 0; i < data.length; i += 14) {
			int length = Math.min(14, data.length - i);
			byte[] msg = new byte[length + 4];
			msg[0] = (byte) (command & 0xff);
			msg[1] = (byte) ((length + 4) & 0xff);
			msg[2] = (byte) (sub & 0xff);
			msg[3] = (byte) ((i / 14) & 0xff);
			System.arraycopy(data, i, msg, 4, length);
			msglist.add(makeCRC16(msg));
		}
		return msglist;
	}

	public static byte[] finishmsg() {
		// Uses command 0x0f, as makepushmsg's frames do, with length byte 2, which counts just
		// these two bytes before the CRC.
		return makeCRC16(new byte[] { 0x0f, 0x02 });
	}

	public static String logbyte(byte[] data) {
		String str = "";
		for (byte b : data) {
			str += TransUtils.byte2hex(b) + " ";
		}
		return str.trim();
	}

	// 十进制转BCD码，如 23 -> 0x23
	public static int BCD_CO(int value) {
		// The result is only valid BCD for 0 to 99. 123 gives 12*16+3, which is 0xC3.
		return (value / 10) * 16 + value % 10;
	}

	public static String BinaryToHex(String bits) {
		return Integer.toHexString(Integer.parseInt(bits, 2));
	}

	// 低通滤波
	public static float LowPassFilter0(float value, float alpha, float last) {
		// Moves last toward value by the fraction alpha: last 70, value 80 and alpha 0.2 give 72.
		// Alpha 0 keeps last, and alpha 1 takes value.
		return last + alpha * (value - last);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 保存同步时间
	 */
	public static void saveUpTime(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("smartam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The time is stored to the minute under "uptime_" plus key. getUpTime reads the same key
		// and returns "" when none was saved.
		editor.putString("uptime_" + key, timeFormat(new Date(), "yyyy-MM-dd HH:mm"));
		editor.commit();
	}

	public static String getUpTime(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("smartam", Context.MODE_PRIVATE);
		return sp.getString("uptime_" + key, "");
	}

	/**
	 * unit 1 height (1 Feet, 2 Cm), 2 weight (1 Kg, 2 Ib, 3 St), 3 distance (1 Km, 2 Mile).
	 */
	public static void saveUnit(int unit, int value, Context context) {
		SharedPreferences sp = context.getSharedPreferences("smartam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("unit" + unit, value);
		editor.commit();
	}

	// 未保存时为公制
	public static int readUnit(int unit, Context context) {
		SharedPreferences sp = context.getSharedPreferences("smartam", Context.MODE_PRIVATE);
		// Height defaults to 2 (Cm); weight and distance default to 1 (Kg, Km).
		return sp.getInt("unit" + unit, unit == 1 ? 2 : 1);
	}

	// 厘米转英尺
	public static String changeHeight(int unit, int cm) {
		if (unit == 1) {
			// The result is decimal feet, not feet and inches: 180 cm gives "5.9". Any other unit
			// returns the centimetres as given.
			return new DecimalFormat("0.0").format(cm / 30.48);
		}
		return cm + "";
	}

	// 公斤转磅或英石
	public static String changeWidth(int unit, int kg) {
		// Unit 2 gives pounds, so 70 kg is "154.3". Unit 3 gives stone, so 70 kg is "11.0". Any
		// other unit returns kg unchanged.
		if (unit == 2) {
			return new DecimalFormat("0.0").format(kg * 2.2046226);
		} else if (unit == 3) {
			return new DecimalFormat("0.0").format(kg / 6.35029318);
		}
		return kg + "";
	}

	// 米转公里或英里
	public static String changelength(int unit, int metres) {
		if (unit == 1) {
			return new DecimalFormat("0.00").format(metres / 1000.0);
		}
		// Any unit other than 1 gives miles: 3210 m is "3.21" km or "1.99" miles.
		return new DecimalFormat("0.00").format(metres / 1609.344);
	}

	/**
	 * days is a comma-separated list of 1 (Monday) to 7 (Sunday), e.g. "1,3" gives "Mon Wed".
	 */
	public static String weekname(String days, Context context) {
		int[] names = { R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri,
				R.string.sat, R.string.sun };
		// Indexes 1 to 7 are used directly, and 0 is accepted but never shown. A value above 7
		// throws ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		// Repeats set the same flag, so "1,1" counts once.
		boolean[] on = new boolean[8];
		if (days != null) {
			for (String s : days.split(",")) {
				if (s.trim().length() > 0) {
					on[Integer.parseInt(s.trim())] = true;
				}
			}
		}
		String str = "";
		int count = 0;
		// Names always come Monday first, whatever the input order: "5,1" gives "Mon Fri".
		for (int i = 1; i <= 7; i++) {
			if (on[i]) {
				count++;
				str += context.getString(names[i - 1]) + " ";
			}
		}
		if (count == 0) {
			return context.getString(R.string.never);
		} else if (count == 7) {
			return context.getString(R.string.every_day);
		} else if (count == 5 && !on[6] && !on[7]) {
			return context.getString(R.string.working_day);
		} else if (count == 2 && on[6] && on[7]) {
			return context.getString(R.string.weekend);
		}
		return str.trim();
	}

	public static String readColckTitle(Context context, int index) {
		return context.getString(R.string.alarm_clock) + " " + (index + 1);
	}

	public static void showAlert(Context context, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(context.getString(R.string.ok), listener).show();
	}

	public static void showAlert2(Context context, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(context.getString(R.string.ok), listener)
				.setNegativeButton(context.getString(R.string.cancel), null).show();
	}

	public static void showAlert3(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
