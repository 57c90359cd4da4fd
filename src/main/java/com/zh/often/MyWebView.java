/*
 * Opens the portal home page in a WebView with JavaScript on. The user name and token that
 * LoginActivity saved under "userInfo" are appended as query parameters, and empty strings are
 * sent when nothing is saved.
 */
package com.zh.often;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.journey.BaseActivity;

/**
 * 登录后才能看的网页：带上已保存的用户名和Token打开门户页面
 */
public class MyWebView extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.my_web_view);
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String url = BasicString.baseUrl + "?userName=" + sp.getString("USER_NAME", "") + "&token="
				+ sp.getString("TOKEN", "");
		WebView webView = (WebView) findViewById(R.id.my_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		findViewById(R.id.movie_ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}
}
