package obderia.com.zh.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ymhx.journey.R;
import com.ymhx.journey.Support;
import com.zh.journey.film.VideoActivity;
import com.zh.user.LoginActivity;
import com.zh.user.ModpasswordActivity;

import obderia.com.zh.test.PersonInformActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPTActivityTest {

	private MainPTActivity a = Robolectric.buildActivity(MainPTActivity.class).setup().get();

	private Intent click(int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private void web(int id, String url) {
		Intent i = click(id);
		is(i, GameActivity.class, null);
		assertEquals(url, i.getStringExtra("url"));
	}

	static void is(Intent i, Class<?> c, String wh) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(wh, i.getStringExtra("handleWh"));
	}

	private ListView menu() {
		a.findViewById(R.id.main_ib_setting).performClick();
		return (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_pop_list);
	}

	private Intent item(int pos) {
		menu().performItemClick(null, pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tiles() {
		is(click(R.id.main_rl_content_pserv), VideoActivity.class, null);
		web(R.id.main_rl_gac, "https://lvyou.baidu.com");
		web(R.id.main_rl_cag, "http://map.baidu.com/mobile/webapp/place/hotelzt/");
		web(R.id.main_rl_content_location, "http://h.4399.com/android/list_hot.htm");
		is(click(R.id.main_rl_content_mail), ChooseTicketActivity.class, null);
		is(click(R.id.main_rl_content_navigation), LoginActivity.class, "chartRoom");
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuLoggedOut() {
		ListView lv = menu();
		assertEquals("用户登录", lv.getAdapter().getItem(0));
		ImageView icon = (ImageView) lv.getAdapter().getView(4, null, lv).findViewById(R.id.menu_item_icon);
		assertNull(icon.getDrawable());
		is(item(0), LoginActivity.class, null);
		is(item(1), LoginActivity.class, "ModpasswordActivity");
		Intent dial = item(2);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000-000-000", dial.getDataString());
		assertNull(item(3));
		assertEquals("当前版本为 2.3.6", ShadowToast.getTextOfLatestToast());
		is(item(4), LoginActivity.class, "PersonInformActivity");
	}

	@Test
	public void menuLoggedIn() {
		Support.login("13900000701", "pw701");
		assertEquals("账号注销", menu().getAdapter().getItem(0));
		is(item(1), ModpasswordActivity.class, null);
		is(item(4), PersonInformActivity.class, null);
		is(item(0), LoginActivity.class, null);
		SharedPreferences p = a.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertEquals("", p.getString("TOKEN", "x") + p.getString("USER_NAME", "x") + p.getString("USER_PW", "x"));
	}

	static int dot(Activity x, int i) {
		ViewGroup dots = (ViewGroup) x.findViewById(R.id.scroll_point_container);
		return shadowOf(((ViewGroup) dots.getChildAt(i)).getChildAt(0).getBackground()).getCreatedFromResId();
	}

	/** The home as onCreate leaves it, before the pager's timer can select a page. */
	public static class Fresh extends MainPTActivity {
		int d0, d1;

		@Override
		protected void initView() {
			super.initView();
			d0 = dot(this, 0);
			d1 = dot(this, 1);
		}
	}

	@Test
	public void dotsFollowPage() {
		Fresh f = Robolectric.buildActivity(Fresh.class).create().get();
		assertEquals(R.drawable.ic_focus_select, f.d0);
		assertEquals(R.drawable.ic_focus, f.d1);
		((ViewPager) a.findViewById(R.id.main_viewpager)).setCurrentItem(1);
		assertEquals(R.drawable.ic_focus, dot(a, 0));
		assertEquals(R.drawable.ic_focus_select, dot(a, 1));
	}

	@Test
	public void firstBackToastsAndItsTimerEnds() throws Exception {
		Set<Thread> old = new HashSet<>(Thread.getAllStackTraces().keySet());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("双击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		Set<Thread> timers = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !old.contains(t) && t.getName().startsWith("Timer")).collect(Collectors.toSet());
		assertFalse(timers.isEmpty());
		Support.waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void pagerThreadEndsWithTheScreen() throws Exception {
		ActivityController<MainPTActivity> c = Robolectric.buildActivity(MainPTActivity.class).setup();
		c.destroy();
		Support.waitFor(() -> c.get().es.isTerminated());
	}
}
