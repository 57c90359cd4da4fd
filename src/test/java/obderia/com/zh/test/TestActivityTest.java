package obderia.com.zh.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ymhx.journey.R;
import com.ymhx.journey.Support;
import com.zh.often.MyWebView;
import com.zh.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	private Intent mail() {
		Activity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		a.findViewById(R.id.main_rl_content_mail).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void mailTileNeedsLogin() {
		Intent i = mail();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("MyWebView", i.getStringExtra("handleWh"));
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		Support.login("13900000704", "pw704");
		assertEquals(MyWebView.class.getName(), mail().getComponent().getClassName());
	}

	@Test
	public void pagerThreadEndsWithTheScreen() throws Exception {
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
		c.destroy();
		Support.waitFor(() -> c.get().es.isTerminated());
	}

	@Test
	public void testScreensOpenAndGoBack() {
		for (Class<? extends Activity> c : new Class[] { LyTest.class, obderia.com.zh.main.LyTest.class,
				TravelActivity.class }) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			a.findViewById(R.id.movie_ll_back).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
