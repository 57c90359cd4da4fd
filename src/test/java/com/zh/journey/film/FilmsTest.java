/*
 * Walks the film screens against the back-end: the list's single section and its grid, the "more"
 * grid, the details screen and the player. grid() waits for the list to load and lays out its
 * rows. details() taps a grid cell and builds the FilmInformActivity it starts, so most tests
 * chain list, grid and details. One test points the base URL at a closed port to check that the
 * progress dialog still closes.
 */
package com.zh.journey.film;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.vlctest.FilmPlayActivity;
import com.ymhx.journey.R;
import com.ymhx.journey.Support;
import com.zh.db.BasicString;
import com.zh.db.GlobalVariable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The film list, its "more" grid, the details and play, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilmsTest {

	@BeforeClass
	public static void up() {
		Support.backEnd();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The grid of VideoActivity's one section, once the list has arrived. */
	static GridView grid(Activity a) throws Exception {
		ListView lv = a.findViewById(R.id.adapter_film_listview);
		// The list is fetched on a worker thread, so the adapter count is polled until the single
		// section arrives.
		Support.waitFor(() -> lv.getAdapter().getCount() == 1);
		// Robolectric does not lay out list rows by itself. This creates them so getChildAt(0)
		// returns a row.
		shadowOf(lv).populateItems();
		assertEquals("热门电影", text(lv.getChildAt(0), R.id.film_tv_type));
		return lv.getChildAt(0).findViewById(R.id.film_gv);
	}

	/** Taps a film of the grid and opens the details screen it starts. */
	static Activity details(Activity a, GridView gv, int i) {
		// The position and id passed are both the cell index.
		gv.performItemClick(gv.getChildAt(i), i, i);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FilmInformActivity.class.getName(), next.getComponent().getClassName());
		return start(FilmInformActivity.class, next);
	}

	@Test
	public void listShowsFilms() throws Exception {
		Activity a = start(VideoActivity.class, null);
		GridView gv = grid(a);
		// The back-end serves four films in this section.
		assertEquals(4, gv.getChildCount());
		assertEquals("高速公路上的夏天", text(gv.getChildAt(1), R.id.adapter_commodit_msg));
		assertEquals("9.50", text(gv.getChildAt(1), R.id.adapter_commodit_price));
		// The list binds again while it idles, which replaces the grid's cells: look at the cell shown now.
		ListView lv = a.findViewById(R.id.adapter_film_listview);
		Support.waitFor(() -> {
			View cell = ((GridView) lv.getChildAt(0).findViewById(R.id.film_gv)).getChildAt(0);
			return cell != null && ((ImageView) cell.findViewById(R.id.adapter_gv_img)).getDrawable() != null;
		});
	}

	@Test
	public void filmOpensItsDetails() throws Exception {
		Activity a = start(VideoActivity.class, null);
		View d = details(a, grid(a), 0).getWindow().getDecorView();
		assertEquals("长江之旅", text(d, R.id.film_inform_tv_title));
		assertEquals("李明，王芳", text(d, R.id.film_inform_tv_zy));
		assertEquals("纪录片", text(d, R.id.film_inform_tv_type));
		assertEquals("大陆/2013", text(d, R.id.film_inform_tv_area));
		assertEquals("128分", text(d, R.id.film_inform_tv_evaluation));
	}

	@Test
	public void moreCellOpensDetails() throws Exception {
		Activity a = start(VideoActivity.class, null);
		grid(a);
		a.findViewById(R.id.film_ll_more).performClick();
		Activity more = start(FilmMoreActivity.class, shadowOf(a).getNextStartedActivity());
		GridView gv = more.findViewById(R.id.film_gv);
		// The more screen loads its own list, so it is polled until all four films are in.
		Support.waitFor(() -> gv.getAdapter().getCount() == 4);
		shadowOf(gv).populateItems();
		details(more, gv, 1);
		// The tap stores the chosen film's fields in a global map, which the details screen reads.
		assertEquals("高速公路上的夏天", GlobalVariable.gvFilmInform.get("Name"));
	}

	@Test
	public void playOpensPlayerWithFirstEpisode() throws Exception {
		Activity a = start(VideoActivity.class, null);
		Activity d = details(a, grid(a), 0);
		d.findViewById(R.id.inform_bt_play).performClick();
		Activity p = start(FilmPlayActivity.class, shadowOf(d).getNextStartedActivity());
		// Playing takes the first episode's address on the back-end.
		assertEquals("http://127.0.0.1:8080/video/1.mp4", shadowOf((VideoView) p.findViewById(R.id.film_play_vv)).getVideoPath());
		assertEquals("长江之旅", text(p.getWindow().getDecorView(), R.id.film_play_tv_name));
	}

	@Test
	public void filmWithoutEpisodeToasts() throws Exception {
		Activity a = start(VideoActivity.class, null);
		// The film at index 3 has no episode.
		Activity d = details(a, grid(a), 3);
		d.findViewById(R.id.inform_bt_play).performClick();
		assertEquals("没有该视频资源！", ShadowToast.getTextOfLatestToast());
		// No player activity may be started when the toast is shown.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void failedListClosesDialog() throws Exception {
		String url = BasicString.baseUrl;
		// Nothing listens on port 1, so the request fails at once. The original URL is restored in
		// finally so later tests are not affected.
		BasicString.baseUrl = "http://127.0.0.1:1/";
		try {
			start(VideoActivity.class, null);
			Support.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			BasicString.baseUrl = url;
		}
	}
}
