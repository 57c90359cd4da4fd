/*
 * Plays the video URL from the "HttpPath" extra in a VideoView with standard media controls and
 * shows the "filmName" extra as its title. BaseActivity.onCreate calls initView, and a back row
 * closes the screen with the slide-back animation.
 */
package com.example.vlctest;

import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ymhx.journey.R;
import com.zh.journey.BaseActivity;

/**
 * 播放器：播放Bundle中的HttpPath，显示filmName；没有地址时提示并关闭
 */
public class FilmPlayActivity extends BaseActivity {

	@Override
	protected void initView() {
		String path = getIntent().getStringExtra("HttpPath");
		// With an empty or missing path the activity toasts, finishes and returns before
		// setContentView, so no view lookups run.
		if (TextUtils.isEmpty(path)) {
			disPlay("没有该视频资源！");
			finish();
			return;
		}
		setContentView(R.layout.activity_film_play);
		((TextView) findViewById(R.id.film_play_tv_name)).setText(getIntent().getStringExtra("filmName"));
		VideoView vv = (VideoView) findViewById(R.id.film_play_vv);
		vv.setMediaController(new MediaController(this));
		vv.setVideoPath(path);
		vv.start();
		findViewById(R.id.movie_ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}
}
