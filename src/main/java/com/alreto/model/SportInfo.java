/*
 * Holds one day's step, distance and calorie totals. initWithData decodes a 20-byte device packet
 * and setCursor reads a database row, and both call fameDate for the day key and display strings.
 * addview copies another record's totals in. The SQL methods keep one SportInfo row per user,
 * device and day through Tools.db, Tools.username, Tools.dev_id and dateformat.
 */
package com.alreto.model;

import android.database.Cursor;

import com.alreto.tools.Tools;
import com.alreto.tools.TransUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 运动数据实体
 */
public class SportInfo implements Serializable{
	public long stepCount = 0;
	public long distance = 0;
	public long totalCalories = 0;//总卡路里
	public long sportCalories  = 0;//运动的卡路里
	public long intdata;
	public String mailtime;
	
	public Date date;
	public String dateformat;
	public String dateformatshow;
	
	public String dev_id;
	
	public int px;
	public int py;
	public int maxvalue;
	
	public void fameDate(){
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		dateformat = format1.format(date);
		SimpleDateFormat format2 = new SimpleDateFormat("MM-dd");
		dateformatshow = format2.format(date);
		SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mailtime = format3.format(date);
	}
	
	public void initWithData(byte[] b) {
		// Any other length leaves every field unchanged.
		if (b.length==20){
			// The hex text of b[3], b[4] and b[5] supplies the year digits after "20", the month
			// and the day for the yyyy-MM-dd parse.
			String hexStr = "20" + TransUtils.byte2hex(b[3]) + "-"  
			                + TransUtils.byte2hex(b[4]) + "-"  
			                + TransUtils.byte2hex(b[5]);
			
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				// If parsing fails, only the trace is printed and date keeps its previous value.
				date = format1.parse(hexStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// 字节顺序反转后转换
			byte[] mstep = {0x00,b[8],b[7],b[6]};
			stepCount = TransUtils.Bytes2Dec(mstep);
			
			

			byte[] mdistance = {0x00,b[11],b[10],b[9]};
			distance = TransUtils.Bytes2Dec(mdistance);
			
			
			// Each calorie value is a reversed byte pair.
			byte[] mcal = new byte[2];
			mcal[0] = b[13];
			mcal[1] = b[12];
			
			totalCalories = TransUtils.bytes2short(mcal);
			
			byte[] mcal2 = new byte[2];
			mcal2[0] = b[15];
			mcal2[1] = b[14];
			
			sportCalories = TransUtils.bytes2short(mcal2);
			fameDate();
		}
	}
	// 复制数值
	public void addview(SportInfo tmp){
		// Overwrites the four counters rather than adding; date and dateformat stay this record's
		// own.
		stepCount = tmp.stepCount;
		distance = tmp.distance;
		totalCalories = tmp.totalCalories;
		sportCalories  = tmp.sportCalories;
	}
	/**
	 * 更新值
	 */
	public void sqlupdate() {
		// date is stored as epoch milliseconds, which setCursor parses back.
		String sql = "UPDATE SportInfo SET date='"
				+ date.getTime()
				+ "', stepCount='"
				+stepCount
				+ "', distance='"
				+distance
				+ "',totalCalories='"
				+totalCalories
				+ "',sportCalories='"
				+sportCalories
				+ "' WHERE userName = ?"
				+ " and dev_id = ?"
				+ " and dateformat = ?";
		Tools.db.execSQL(sql, new Object[] { Tools.username, Tools.dev_id, dateformat });
	}
	
	/**
	 * 删除当天数据
	 */
	public void sqldelete() {
		String sql = "DELETE FROM SportInfo WHERE userName = ?"
				+ " and dev_id = ?"
				+ " and dateformat = ?";
		Tools.db.execSQL(sql, new Object[] { Tools.username, Tools.dev_id, dateformat });
	}
	/**
	 * 添加到数据 
	 * 
	 */
	public void sqlinster() {
		// Deleting first means a second insert for the same day replaces the row instead of
		// duplicating it.
		sqldelete();
		String sql = "INSERT INTO SportInfo (date, stepCount,distance,totalCalories," +
				"sportCalories,dateformat,dev_id,userName)" +
				" VALUES ('" + date.getTime()+"','" + stepCount + "','"+distance
				+ "','"+totalCalories+ "','"+sportCalories
				+ "',?,?,?)";
		Tools.db.execSQL(sql, new Object[] { dateformat, Tools.dev_id, Tools.username });
	}

	public void setCursor(Cursor cursor) {
		dev_id = cursor
				.getString(cursor.getColumnIndex("dev_id"));
		dateformat = cursor
				.getString(cursor.getColumnIndex("dateformat"));
		date = new Date(Long.parseLong(cursor
				.getString(cursor.getColumnIndex("date"))));
		stepCount = cursor.getInt(cursor.getColumnIndex("stepCount"));
		distance = cursor.getInt(cursor.getColumnIndex("distance"));
		totalCalories = cursor.getInt(cursor.getColumnIndex("totalCalories"));
		sportCalories = cursor.getInt(cursor.getColumnIndex("sportCalories"));
		fameDate();
	}
	
}
