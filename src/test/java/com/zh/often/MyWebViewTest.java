/*
 * Checks that the user web page opens with the stored user name and token in its query string.
 */
package com.zh.often;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ymhx.journey.R;
import com.ymhx.journey.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

	@Test
	public void loadsTheUsersPage() {
		String token = Support.login("13900000703", "pw703");
		Activity a = Robolectric.buildActivity(MyWebView.class).setup().get();
		// Expects the base address with userName set to the phone and token set to the value
		// Support.login stored.
		assertEquals("http://127.0.0.1:8080/?userName=13900000703&token=" + token,
				shadowOf((WebView) a.findViewById(R.id.my_webview)).getLastLoadedUrl());
	}
}
