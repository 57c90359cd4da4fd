package obderia.com.zh.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.vlctest.FilmPlayActivity;
import com.ymhx.journey.R;
import com.zh.journey.film.FilmInformActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** The six tiles of both FilmActivity classes, and the player they open without a path. */
@RunWith(RobolectricTestRunner.class)
public class FilmActivityTest {

	@Test
	public void tilesOpenPlayerOrDetails() {
		int[] tiles = {R.id.home_ll_book01, R.id.home_ll_book02, R.id.home_ll_book03, R.id.home_ll_book11,
				R.id.home_ll_book12, R.id.home_ll_book13};
		for (Class<? extends Activity> c : new Class[] {FilmActivity.class, obderia.com.zh.test.FilmActivity.class}) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			for (int id : tiles) {
				a.findViewById(id).performClick();
				Class<?> want = id == R.id.home_ll_book02 ? FilmInformActivity.class : FilmPlayActivity.class;
				assertEquals(want.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void playerWithoutPathToastsAndCloses() {
		Activity a = Robolectric.buildActivity(FilmActivity.class).setup().get();
		a.findViewById(R.id.home_ll_book01).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		Activity p = Robolectric.buildActivity(FilmPlayActivity.class, next).setup().get();
		assertEquals("没有该视频资源！", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
	}
}
