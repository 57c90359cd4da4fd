/*
 * Small static network helpers: checking whether the active network is available, turning the
 * Wi-Fi IPv4 int into dotted text, and reading the device's Wi-Fi address through that conversion.
 */
package com.zh.often;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

/**
 * 检测网络
 */
public class NetWorkUtils {
	/**
	 * 检测网络是否可用
	 */
	public static boolean checkEnable(Context context) {
		boolean available = false;
		NetworkInfo networkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			available = true;
		}
		return available;
	}

	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public static String getLocalIpAddress(Context context) {
		String ip = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = int2ip(ipAddress);
		} catch (Exception e) {
			// On any failure a toast is shown and null is returned.
			Toast.makeText(context, "获取网络失败！", Toast.LENGTH_SHORT).show();
		}
		return ip;
	}

}
