package obderia.com.zh.main;

import static obderia.com.zh.main.MainPTActivityTest.is;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseTicketActivityTest {

	private Activity a = Robolectric.buildActivity(ChooseTicketActivity.class).setup().get();

	private Intent click(int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void ticketsLoggedOut() {
		assertEquals("https://kuai.baidu.com/webapp/train/index.html?k_channel=3",
				click(R.id.main_rl_content_mail).getStringExtra("url"));
		Intent bus = click(R.id.main_rl_content_location);
		is(bus, GameActivity.class, null);
		assertEquals("https://kuai.baidu.com/webapp/bus/index.html?k_channel=1", bus.getStringExtra("url"));
		is(click(R.id.main_rl_content_navigation), LoginActivity.class, "MyWebView");
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.movie_ll_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void ticketsLoggedIn() {
		Support.login("13900000702", "pw702");
		is(click(R.id.main_rl_content_navigation), MyWebView.class, null);
	}
}
