package obderia.com.zh.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ymhx.journey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void loadsUrlKeepsLinksAndGoesBack() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("url", "http://x.test/a");
		Activity a = Robolectric.buildActivity(GameActivity.class, i).setup().get();
		WebView w = (WebView) a.findViewById(R.id.game_webview);
		assertEquals("http://x.test/a", shadowOf(w).getLastLoadedUrl());
		assertNotNull(shadowOf(w).getWebViewClient());
		a.findViewById(R.id.movie_ll_back).performClick();
		assertTrue(a.isFinishing());
	}
}
