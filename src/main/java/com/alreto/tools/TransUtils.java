package com.alreto.tools;

/**
 * Byte conversions for the watch's frames. Multi-byte values are read with index 0 as the high
 * byte; callers reverse the watch's low-byte-first fields before passing them in.
 */
public class TransUtils {

	// 无符号，高位在前
	public static long bytes2long(byte[] b) {
		long value = 0;
		for (int i = 0; i < b.length; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	public static int bytes2short(byte[] b) {
		return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
	}

	// 十六进制字符串转十进制
	public static long Bytes2Dec(byte[] b) {
		String hex = "";
		for (byte c : b) {
			hex += byte2hex(c);
		}
		return Long.parseLong(hex, 16);
	}

	public static String byte2hex(byte b) {
		String hex = Integer.toHexString(b & 0xff).toUpperCase();
		if (hex.length() == 1) {
			hex = "0" + hex;
		}
		return hex;
	}

	// 高位在前
	public static byte[] int2bytes(int n) {
		byte[] b = new byte[4];
		b[0] = (byte) ((n >> 24) & 0xff);
		b[1] = (byte) ((n >> 16) & 0xff);
		b[2] = (byte) ((n >> 8) & 0xff);
		b[3] = (byte) (n & 0xff);
		return b;
	}

	// 补足32字节，多余的截掉
	public static byte[] get32Bytes(byte[] b) {
		byte[] bytes = new byte[32];
		System.arraycopy(b, 0, bytes, 0, Math.min(b.length, 32));
		return bytes;
	}
}
