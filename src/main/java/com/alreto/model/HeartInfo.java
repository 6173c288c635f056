/*
 * Holds one heart-rate reading or session summary. It is filled either by initWithData from a
 * device packet or by setCursor from a database row, and both end in fameDate, which derives the
 * three date strings from date. addValue folds later readings into maxcount and mincount.
 * sqlinster, sqldelete and sqlupdatelist write to one of three tables through the shared Tools.db,
 * Tools.username and Tools.dev_id, keyed by dateformat or uuid.
 */
package com.alreto.model;

import android.database.Cursor;

import com.alreto.tools.Tools;
import com.alreto.tools.TransUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HeartInfo implements Serializable{
	public int mode;
	public long secTotal;//毫秒
	public long rateVale;//心跳值
	public int maxcount;
	public int mincount;
	public Date date;
	public String dateformat;
	public String dateformatshow;
	public String mailtime;
	public String title;
	public String dev_id;
	public String uuid;
	public int index;
	public int px;
	public int py;
	
	/**
	 * Needs date set; dateformat is the day key used in SQL, dateformatshow is for display and
	 * mailtime adds the time with seconds.
	 */
	public void fameDate(){
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		dateformat = format1.format(date);
		SimpleDateFormat format2 = new SimpleDateFormat("MM-dd");
		dateformatshow = format2.format(date);
		SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mailtime = format3.format(date);
	}
	
	/**
	 * Reads bytes up to index 7, so b needs at least 8 bytes.
	 */
	public void initWithData(byte[] b) {
		// Calendar.getInstance uses the default time zone, so the base instant depends on the
		// device's zone.
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.YEAR, 1999);
		ca.set(Calendar.MONTH, 11);// 注意,Calendar对象默认一月为0
		ca.set(Calendar.DATE,31);
		ca.set(Calendar.HOUR_OF_DAY,23);
		ca.set(Calendar.MINUTE,59);
		ca.set(Calendar.SECOND,59);
		ca.set(Calendar.MILLISECOND,999);
		
		// 设备时间为自1999-12-31 23:59:59.999起的秒数，字节顺序反转后转换
		byte[] msec = { b[6], b[5], b[4], b[3] };
		// Seconds become milliseconds before the base is added, e.g. 60 seconds gives base +
		// 60000.
		secTotal = TransUtils.bytes2long(msec) * 1000+ca.getTimeInMillis();
		byte[] mrate = new byte[2];
		// Only b[7] is copied; the other byte stays zero.
		mrate[1] = b[7];

		rateVale = TransUtils.bytes2short(mrate);

		// A new record starts with min and max equal to its one reading.
		maxcount = (int) rateVale;
		mincount = (int) rateVale;

		// Codes other than the four listed leave mode unchanged, which is 0 on a new object.
		if (b[2] == (byte) 0xF3) {
			mode = 1;
		} else if (b[2] == (byte) 0xF4 || b[2]==(byte)0xF5 || b[2]==(byte)0xF6) {
			mode = 2;
		}
		
		date = new Date(secTotal);
		dev_id = Tools.dev_id;
		
		fameDate();
	}
	// 克隆
	public HeartInfo newHeartInfo() {
		// Copies every field except title and mailtime; date is the same Date object, not a copy.
		HeartInfo heartinfo = new  HeartInfo();
		heartinfo.mode = mode;
		heartinfo.secTotal = secTotal;
		heartinfo.rateVale = rateVale;
		heartinfo.date = date;
		heartinfo.dateformat = dateformat;
		heartinfo.maxcount = maxcount;
		heartinfo.mincount = mincount;
		heartinfo.index = index;
	    heartinfo.px = px;
	    heartinfo.py = py;
	    heartinfo.dev_id = dev_id;
	    heartinfo.uuid = uuid;
	    heartinfo.dateformatshow = dateformatshow;
		return heartinfo;
	}
	// 对比大小
	public void addValue(HeartInfo heartinfo,int acttype) {
		// A reading is ignored when this record has mode 1 and acttype is 0, or when the reading
		// falls outside 40 to 220.
		if (mode!=1 || acttype!=0){
			
			if (heartinfo.rateVale >= 40 && heartinfo.rateVale <= 220){
				// E.g. with max and min at 90, a reading of 120 raises max to 120, then 70 lowers
				// min to 70; a reading that raises max is not checked against min.
				if (maxcount < heartinfo.rateVale) {
					maxcount = (int) heartinfo.rateVale;
				}else if (mincount> heartinfo.rateVale && heartinfo.rateVale>0) {
					mincount = (int) heartinfo.rateVale;
				}
			}
		}
	}

	/**
	 * 删除当天数据
	 */
	public void sqldelete(int type) {
		// Type 1 picks HeartInfo, type 2 HeartList and any other value HeartMsgList.
		String tablename = "HeartMsgList";
		if (type==1){
			tablename = "HeartInfo";
		}else if (type==2){
			tablename = "HeartList";
		}
		
		String sql = "DELETE FROM " + tablename + " WHERE userName = ?"
				+ " and dev_id = ?"
				+ " and dateformat = ?";
		// Matches on Tools.dev_id rather than this record's dev_id, and needs dateformat already
		// set.
		Tools.db.execSQL(sql, new Object[] { Tools.username, Tools.dev_id, dateformat });
	}
	
	/**
	 * 更新值
	 */
	public void sqlupdatelist() {
		// A null title becomes empty before it is bound.
		if (title==null)
			title="";
		String sql = "UPDATE HeartList SET title=? WHERE uuid = ?";
		Tools.db.execSQL(sql, new Object[] { title, uuid });
	}
	/**
	 * 添加到数据 
	 * 
	 */
	public void sqlinster(int type) {
		String tablename = "HeartMsgList";
		if (type==1){
			tablename = "HeartInfo";
			// Removing the day's row first keeps one HeartInfo row per user, device and day.
			sqldelete(type);
		}else if (type==2){
			tablename = "HeartList";
		}
		// Numbers are written as quoted literals, the strings are bound as parameters, and title
		// is always inserted empty.
		String sql = "INSERT INTO "+tablename+" (mode, secTotal,rateVale" +
				",dateformat,uuid,userName,dev_id,maxcount,mincount,title)" +
				" VALUES ('" + mode + "','" + secTotal + "','" + rateVale
				+ "',?,?,?,?,'"+maxcount+ "','"+mincount
				+ "','"+""+ "')";
		Tools.db.execSQL(sql, new Object[] { dateformat, uuid, Tools.username, Tools.dev_id });
		System.out.println(sql);
	}

	public void setCursor(Cursor cursor) {
		dev_id = cursor
				.getString(cursor.getColumnIndex("dev_id"));
		dateformat = cursor
				.getString(cursor.getColumnIndex("dateformat"));
		// secTotal is read as text and parsed, so a non-numeric value throws
		// NumberFormatException.
		secTotal = Long.parseLong(cursor
				.getString(cursor.getColumnIndex("secTotal")));
		date = new Date(secTotal);
		mode = cursor.getInt(cursor.getColumnIndex("mode"));
		rateVale = cursor.getInt(cursor.getColumnIndex("rateVale"));
		maxcount = cursor.getInt(cursor.getColumnIndex("maxcount"));
		mincount = cursor.getInt(cursor.getColumnIndex("mincount"));
		uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		title = cursor
				.getString(cursor.getColumnIndex("title"));
		// The literal text "NULL" counts as no title.
		if (title.equals("NULL"))
			title = "";
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");// 设置日期格式
		// An untitled session shows the time of day of secTotal.
		if (title.equals(""))
			title = formatter.format(date);
		fameDate();
	}
	// 产生一个uuid
	public String makeuuid() {
		// Stores the new id on this record as well as returning it.
		uuid = Tools.getUUID();
		return uuid;
	}
}
