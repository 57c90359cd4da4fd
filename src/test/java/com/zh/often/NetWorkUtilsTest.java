/*
 * Checks the network helpers: integer-to-IP conversion, the active-network check, and reading the
 * local address from Wi-Fi connection info.
 */
package com.zh.often;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void int2ipReadsLowByteFirst() {
		// The lowest byte comes first: 0xC0=192, 0xA8=168, 0x01=1, 0x14=20. For -1, every byte is
		// 0xFF, giving 255 four times.
		assertEquals("192.168.1.20", NetWorkUtils.int2ip(0x1401A8C0));
		assertEquals("255.255.255.255", NetWorkUtils.int2ip(-1));
	}

	@Test
	public void checkEnableFollowsTheActiveNetwork() {
		// Robolectric starts with an active network, so the check is true until that network is
		// removed.
		assertTrue(NetWorkUtils.checkEnable(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetWorkUtils.checkEnable(context));
	}

	@Test
	public void localIpAddressComesFromWifi() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The address is read from the Wi-Fi manager's connection info, so a fake info with a
		// known address is installed.
		shadowOf(info).setInetAddress(InetAddress.getByName("10.1.2.3"));
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("10.1.2.3", NetWorkUtils.getLocalIpAddress(context));
	}
}
