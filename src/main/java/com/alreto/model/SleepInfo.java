/*
 * Holds one night's sleep summary: a start time and four durations. initWithData decodes a device
 * packet and setCursor reads a database row, and both finish with fameDate for the day key and
 * display strings. addValue adds another record's durations into this one. The SQL methods write
 * to SleepInfo or SleepList through the shared Tools.db and Tools.username, matching rows by user,
 * device and dateformat.
 */
package com.alreto.model;

import android.database.Cursor;

import com.alreto.tools.Tools;
import com.alreto.tools.TransUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * 睡眠数据结构
 */
public class SleepInfo implements Serializable{
	public long sec;//毫秒
	public long totalTime;//总时间
	public long inSleepTime;//入睡时间
	public long moveTime;//活跃时间
	public long wakeUpTime;//惊醒时间
	
	public Date date;
	public String dateformat;
	public String dateformatshow;
	
	public String mailtime;
	
	public String dev_id;
	
	public int px;
	public int psleepy;
	public int psporty;
	
	public void fameDate(){
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		dateformat = format1.format(date);
		SimpleDateFormat format2 = new SimpleDateFormat("MM-dd");
		dateformatshow = format2.format(date);
		SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mailtime = format3.format(date);
	}
		
	/**
	 * Reads up to b[15], so b needs at least 16 bytes.
	 */
	public void initWithData(byte[] b) {
		
		
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.YEAR, 1999);
		ca.set(Calendar.MONTH, 11);// 注意,Calendar对象默认一月为0
		ca.set(Calendar.DATE,31);
		ca.set(Calendar.HOUR_OF_DAY,23);
		ca.set(Calendar.MINUTE,59);
		ca.set(Calendar.SECOND,59);
		ca.set(Calendar.MILLISECOND,999);
		
		// 设备时间为自1999-12-31 23:59:59.999起的秒数，字节顺序反转后转换
		byte[] msec = {b[6],b[5], b[4], b[3]};
		// Seconds from the packet become milliseconds and are added to the base instant held in
		// ca.
		sec = TransUtils.bytes2long(msec)*1000 + ca.getTimeInMillis();
		byte[] mtime = new byte[4];
		// Three bytes are copied in reverse order with mtime[0] left zero, so totalTime comes from
		// b[7] to b[9] only.
		mtime[1] = b[9];
		mtime[2] = b[8];
		mtime[3] = b[7];

		totalTime = TransUtils.Bytes2Dec(mtime);
		
		
		// Each duration is a reversed byte pair, here b[11] then b[10].
		byte[] minsleep = {b[11], b[10]};
		inSleepTime = TransUtils.bytes2short(minsleep);
		
		
		byte[] mmove = {b[13],b[12]};
		moveTime = TransUtils.bytes2short(mmove);
		
		
		byte[] mwakeup = {b[15], b[14]};
		wakeUpTime = TransUtils.bytes2short(mwakeup);
		
		date = new Date(sec);
		dev_id = Tools.dev_id;
		
		fameDate();
	}
	// 累加数值
	public void addValue(SleepInfo sleepinfo) {
		// Sums rather than replaces, so adding the same record twice counts it twice; sec and date
		// stay unchanged.
		totalTime = totalTime + sleepinfo.totalTime;
		inSleepTime = inSleepTime+sleepinfo.inSleepTime;
		moveTime = moveTime + sleepinfo.moveTime;
		wakeUpTime = wakeUpTime + sleepinfo.wakeUpTime;
	}
	/**
	 * 更新值
	 */
	public void sqlupdate() {
		// Matches on this record's dev_id, while sqldelete uses Tools.dev_id.
		String sql = "UPDATE SleepInfo SET sec='" + sec + "', totalTime='"
				+ totalTime
				+ "', inSleepTime='"
				+inSleepTime
				+ "',moveTime='"
				+moveTime
				+ "',wakeUpTime='" + wakeUpTime + "' WHERE userName = ?"
				+ " and dev_id = ?"
				+ " and dateformat = ?";
		Tools.db.execSQL(sql, new Object[] { Tools.username, dev_id, dateformat });
	}
	
	/**
	 * 删除当天数据
	 */
	public void sqldelete() {
		String sql = "DELETE FROM SleepInfo WHERE userName = ?"
				+ " and dev_id = ?"
				+ " and dateformat = ?";
		Tools.db.execSQL(sql, new Object[] { Tools.username, Tools.dev_id, dateformat });
	}
	/**
	 * 添加到数据 
	 * 
	 */
	public void sqlinster(int type) {
		// Type 1 and any other value write SleepInfo, but only type 1 removes the day's row first,
		// keeping one per user, device and day; type 2 writes SleepList.
		String tablename = "SleepInfo";
		if (type==1){
			tablename = "SleepInfo";
			sqldelete();
		}else if (type==2){
			tablename = "SleepList";
		}
		String sql = "INSERT INTO "+tablename+" (sec, totalTime,inSleepTime,moveTime," +
				"wakeUpTime,dateformat,dev_id,userName)" +
				" VALUES ('" + sec + "','"+ totalTime + "','"+inSleepTime+ "','"+moveTime
				+ "','"+wakeUpTime+ "',?,?,?)";
		Tools.db.execSQL(sql, new Object[] { dateformat, dev_id, Tools.username });
		System.out.println(sql);
	}

	public void setCursor(Cursor cursor) {
		dev_id = cursor
				.getString(cursor.getColumnIndex("dev_id"));
		dateformat = cursor
				.getString(cursor.getColumnIndex("dateformat"));
		sec = Long.parseLong(cursor
				.getString(cursor.getColumnIndex("sec")));
		date = new Date(sec);
		// sec is parsed from text, while the durations are read back as ints.
		totalTime = cursor.getInt(cursor.getColumnIndex("totalTime"));
		inSleepTime = cursor.getInt(cursor.getColumnIndex("inSleepTime"));
		moveTime = cursor.getInt(cursor.getColumnIndex("moveTime"));
		wakeUpTime = cursor.getInt(cursor.getColumnIndex("wakeUpTime"));
		fameDate();
	}
	
}
