/*
 * Shows the test_scenic layout and gives a click handler to its back row alone, which calls
 * backActivity.
 */
package obderia.com.zh.main;

import android.view.View;
import android.widget.LinearLayout;

import com.ymhx.journey.R;
import com.zh.journey.BaseActivity;

public class LyTest extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.test_scenic);
		LinearLayout llBack = (LinearLayout) findViewById(R.id.movie_ll_back);

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}

}
