package com.alreto.tools;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.List;

/**
 * Frames that the link service sends to the watch on its own.
 */
public class BLEsendMsg {

	/**
	 * 同步时间：C3, 长度 6, 自1999-12-31 23:59:59.999起的秒数（低位在前）, CRC
	 */
	public static byte[] syncTime() {
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.YEAR, 1999);
		ca.set(Calendar.MONTH, 11);
		ca.set(Calendar.DATE, 31);
		ca.set(Calendar.HOUR_OF_DAY, 23);
		ca.set(Calendar.MINUTE, 59);
		ca.set(Calendar.SECOND, 59);
		ca.set(Calendar.MILLISECOND, 999);
		int sec = (int) ((System.currentTimeMillis() - ca.getTimeInMillis()) / 1000);
		byte[] secBytes = TransUtils.int2bytes(sec);
		byte[] msg = { (byte) 0xc3, 0x06, secBytes[3], secBytes[2], secBytes[1], secBytes[0] };
		return Tools.makeCRC16(msg);
	}

	/**
	 * The text, title "a@&8" body, goes out as UTF-8 in push frames (sub 3), then the finish frame.
	 */
	public static List<byte[]> makepushmsg(String text) {
		List<byte[]> msglist = Tools.makeSendMsg(text.getBytes(Charset.forName("UTF-8")), 0x0f, 0x03);
		msglist.add(Tools.finishmsg());
		return msglist;
	}
}
