/*
 * Movie menu screen. initView sets the layout and wires the back row to backActivity, then listen
 * looks up six rows and attaches a click handler to each. Five rows open FilmPlayActivity and only
 * the second opens FilmInformActivity. No row passes a bundle.
 */
package obderia.com.zh.main;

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
	 * Must run after setContentView in initView, because each findViewById looks in that layout;
	 * every row is looked up before any handler is attached.
	 */
	void listen(){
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
		llF02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this row goes to FilmInformActivity rather than to the player.
				openActivity(FilmInformActivity.class);
			}
		});
		llF03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(FilmPlayActivity.class);
			}
		});
		// All three llT rows act the same as the first and third llF rows.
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
