/*
 * Opens the URL passed in the "url" intent extra in a WebView with JavaScript on. The back button
 * leaves through the base activity.
 */
package obderia.com.zh.main;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ymhx.journey.R;
import com.zh.journey.BaseActivity;

/**
 * 网页页面：在WebView中打开传入的"url"，页内链接也在本页打开
 */
public class GameActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_game);
		WebView webView = (WebView) findViewById(R.id.game_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes the view handle link navigation itself, so followed links
		// load in this page.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.movie_ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}
}
