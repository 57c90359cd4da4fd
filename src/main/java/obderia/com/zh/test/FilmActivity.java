/*
 * Shows the movie screen and wires its back bar and six tiles to navigation through BaseActivity's
 * helpers. initView sets the layout and the back action, then calls listen to bind the tiles;
 * listen has to run after setContentView, because it finds every tile by id in that layout, and a
 * missing id would make setOnClickListener throw.
 */
package obderia.com.zh.test;

import android.view.View;
import android.widget.LinearLayout;

import com.example.vlctest.FilmPlayActivity;
import com.ymhx.journey.R;
import com.zh.journey.BaseActivity;
import com.zh.journey.film.FilmInformActivity;

public class FilmActivity extends BaseActivity{
 
	private LinearLayout llBack,llF01,llF02,llF03,llT01,llT02,llT03;
	@Override
	protected void initView() {
		setContentView(R.layout.movie);
		llBack = (LinearLayout) findViewById(R.id.movie_ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		listen();
	}
	
	/**
	 * Each tile opens a screen through openActivity. llF02 opens FilmInformActivity, while the
	 * other five tiles (llF01, llF03, llT01, llT02, llT03) all open FilmPlayActivity.
	 */
	void listen() {
		llF01 = (LinearLayout) findViewById(R.id.home_ll_book01);
		llF02 = (LinearLayout) findViewById(R.id.home_ll_book02);
		llF03 = (LinearLayout) findViewById(R.id.home_ll_book03);
		llT01 = (LinearLayout) findViewById(R.id.home_ll_book11);
		llT02 = (LinearLayout) findViewById(R.id.home_ll_book12);
		llT03 = (LinearLayout) findViewById(R.id.home_ll_book13);
		
		llF01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FilmPlayActivity.class);
			}
		});
		// This is the only tile that goes to the information screen rather than the player.
		llF02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FilmInformActivity.class);
			}
		});
		llF03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FilmPlayActivity.class);
			}
		});
		llT01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FilmPlayActivity.class);
			}
		});
		llT02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FilmPlayActivity.class);
			}
		});
		llT03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FilmPlayActivity.class);
			}
		});
	}
}
