/*
 * Unrelated static helpers for number formatting, input checks, device information and small UI
 * tasks. Only getSWH writes shared state, the screen width in GlobalVariable.gvSWidth. SHA1 simply
 * forwards to OftenMethod.
 */
package com.zh.often;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zh.db.GlobalVariable;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

/**
 * 常用方法
 */
public class OfenMethod {

	/**
	 * Thirteen entries, so that month m can use index m-1 for the sign it starts in and index m
	 * for the one it changes to; December reaches the repeated first sign at index 12.
	 */
	private static final String[] ASTRO = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/** 每月换星座的日期 */
	private static final int[] ASTRO_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** 保留两位小数 */
	public static String towDouble(String str) {
		// Rounds half up to two places: "3.145" gives "3.15" and "2" gives "2.00"; null or
		// non-numeric input throws.
		return new BigDecimal(str).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/** 后台下载图片并显示 */
	public static void loadImage(Context context, final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					// decodeStream returns null for data it cannot decode, and the view is then
					// left unchanged; errors are only logged.
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap != null) {
						// post runs the update on the UI thread, the only thread allowed to change
						// views.
						imageView.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 获取屏幕宽度 */
	public static void getSWH(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		GlobalVariable.gvSWidth = metric.widthPixels;
	}

	/** 是否为手机号 */
	public static boolean isPhone(String phone) {
		// Exactly 11 digits beginning with 1; null gives false.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static String SHA1(String str) {
		return OftenMethod.SHA1(str);
	}

	/** 拨打电话 */
	public static void cllPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 当前版本名 */
	public static String getAppVersionName(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** 邮箱格式是否正确 */
	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 手机号格式是否错误 */
	public static boolean checkPhone(String phone) {
		// The result is inverted: true means the number is not valid, null included.
		return !isPhone(phone);
	}

	/** 邮政编码格式是否错误 */
	public static boolean checkPost(String post) {
		// True when the input is not exactly six digits; null throws.
		return !post.matches("\\d{6}");
	}

	/** 根据月、日得到星座 */
	public static String getAstro(int month, int day) {
		// getAstro(1, 19) gives ASTRO[0] because 19 < 20, and getAstro(1, 20) gives ASTRO[1];
		// getAstro(12, 22) gives ASTRO[12]. A month outside 1 to 12 throws
		// ArrayIndexOutOfBoundsException.
		return day < ASTRO_DAY[month - 1] ? ASTRO[month - 1] : ASTRO[month];
	}
}
