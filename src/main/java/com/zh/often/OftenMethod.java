/*
 * Stateless helpers for hashing and date conversion; checked failures are rethrown unchecked, so
 * callers need no try block.
 */
package com.zh.often;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用方法：加密、日期转换
 */
public class OftenMethod {

	/** SHA1加密，返回小写十六进制 */
	public static String SHA1(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(str.getBytes("UTF-8"))) {
				// %02x keeps leading zeros, so each byte gives two characters and the digest is
				// always 40 characters long.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** "yyyy-MM-dd[ HH:mm:ss]" 转为 "/Date(毫秒)/" */
	public static String getJsonDate(String date) {
		try {
			// Trimmed input longer than 10 characters, the length of yyyy-MM-dd, is taken to
			// include a time.
			String pattern = date.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
			// Parsed in the device's default time zone, so the millisecond value depends on it;
			// input the pattern cannot parse becomes IllegalArgumentException.
			long ms = new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim()).getTime();
			return "/Date(" + ms + ")/";
		} catch (Exception e) {
			throw new IllegalArgumentException(date, e);
		}
	}
}
