/*
 * Shows the test_travel layout and binds the back bar, found by the movie screen's id, to
 * backActivity. Nothing else is bound.
 */
package obderia.com.zh.test;

import android.view.View;
import android.widget.LinearLayout;

import com.ymhx.journey.R;
import com.zh.journey.BaseActivity;

public class TravelActivity extends BaseActivity{

	@Override
	protected void initView() {
		setContentView(R.layout.test_travel);
		LinearLayout llBack = (LinearLayout) findViewById(R.id.movie_ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TravelActivity.this.backActivity();
			}
		});
	}

}
