/*
 * Shows the details of one film, taken from the shared map GlobalVariable.gvFilmInform, which the
 * caller must fill before starting this screen, and starts playback of its first episode entry.
 * initView binds the views and fills in the title, summary and poster. initData then fills in the
 * actors, type, area and rating, and listen wires up the back and play buttons. The filmId extra
 * is stored, but every value shown comes from the shared map.
 */
package com.zh.journey.film;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.vlctest.FilmPlayActivity;
import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.db.GlobalVariable;
import com.zh.journey.BaseActivity;
import com.zh.often.OfenMethod;

import java.util.ArrayList;
import java.util.HashMap;

public class FilmInformActivity extends BaseActivity{

	private LinearLayout llBack; 
	private TextView tvTitle;
	private TextView tvZy;   // 主演
	private TextView tvArea; //地区
	private TextView tvType; //类型
	private TextView tvEvaluation;
	private TextView tvSummary;
	private ImageView ivPic;
	private Button btPlay;
	
	private String filmId = ""; 
	private String filmName = "";
	private String filmSummary = "";
	private String filmArea;
	private String filmTime;
	private String filmType = "";
	private String filmEvaluation;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_film_inform);
		llBack = (LinearLayout)findViewById(R.id.movie_ll_back);
		btPlay = (Button) findViewById(R.id.inform_bt_play);
		
		// The intent must carry an extras bundle, because getString is called on whatever
		// getExtras returns.
		Bundle bundle = this.getIntent().getExtras();
		filmId = bundle.getString("filmId");
		
		filmName = (String) GlobalVariable.gvFilmInform.get("Name");
		tvTitle = (TextView) findViewById(R.id.film_inform_tv_title);
		tvZy = (TextView) findViewById(R.id.film_inform_tv_zy);
		tvArea = (TextView) findViewById(R.id.film_inform_tv_area);
		tvType = (TextView) findViewById(R.id.film_inform_tv_type);
		tvEvaluation = (TextView) findViewById(R.id.film_inform_tv_evaluation);
		tvSummary = (TextView) findViewById(R.id.film_inform_tv_Summary);
		
		tvTitle.setText(filmName==null?"":filmName);
		filmSummary = (String) GlobalVariable.gvFilmInform.get("Summary");
		tvSummary.setText(filmSummary==null?"":filmSummary);
		
		ivPic = (ImageView) findViewById(R.id.film_inform_iv_pic);
		String url = (String) GlobalVariable.gvFilmInform.get("Thumbnail1");
		// The poster path from the map is appended to BasicString.baseUrl, so Thumbnail1 is used
		// as a path relative to that base.
		OfenMethod.loadImage(this, BasicString.baseUrl+url, ivPic);
		
		initData();
		listen();
	}

	private void initData() {
		String actorName = "";
		ArrayList<HashMap<String, Object>> VideoActorList = (ArrayList<HashMap<String, Object>>) GlobalVariable.gvFilmInform.get("VideoActorList");
		if (VideoActorList!=null && !VideoActorList.isEmpty()) {
			for (int i = 0; i < VideoActorList.size(); i++) {
				HashMap<String, Object> actorMap = VideoActorList.get(i);
				if (actorMap.containsKey("Name")) {
					// Each name is followed by a full-width comma, and entries without a Name key
					// are skipped.
					actorName += (String)actorMap.get("Name")+"，";
				}
			}
			// The trailing comma is cut off, so actors A and B give A，B. If no entry had a name,
			// the field keeps its layout text.
			if (actorName!=null && actorName.length()>0) {
				tvZy.setText(actorName.substring(0, actorName.length()-1));
			}
		}
		
		try {
			// If VideoTypeList is missing or empty, the exception jumps to the outer catch, and
			// the area and rating are left unset as well.
			String typeName = (String) ((ArrayList<HashMap<String, Object>>) GlobalVariable.gvFilmInform.get("VideoTypeList")).get(0).get("Name");
			tvType.setText(typeName==null?"":typeName);
			
			// This has its own try block, so a missing area list or release time only skips the
			// area line and the rating is still shown.
			try {
				String FirstTime = (String) GlobalVariable.gvFilmInform.get("FirstTime");
				String areaName = (String)((ArrayList<HashMap<String, Object>>) GlobalVariable.gvFilmInform.get("VideoAreaList")).get(0).get("Name");
				// Only the part of FirstTime before the first hyphen is kept, so a year-month-day
				// value appears as area/year.
				tvArea.setText(areaName+"/"+FirstTime.split("-")[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			filmEvaluation = (String) GlobalVariable.gvFilmInform.get("EvaluationCount");
			// A missing count shows a plain 0. Otherwise the value gets the 分 suffix, so 8.5
			// becomes 8.5分.
			tvEvaluation.setText(filmEvaluation==null?"0":(filmEvaluation+"分"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void listen() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backActivity();
			}
		});
		btPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<HashMap<String, Object>> tList = (ArrayList<HashMap<String, Object>>) GlobalVariable.gvFilmInform.get("VideoDiversityList");
				
				// An empty map replaces a missing or empty episode list, so the lookups below give
				// null instead of failing.
				HashMap<String, Object> tMap = (tList != null && !tList.isEmpty()) ? tList.get(0) : new HashMap<String, Object>();
				String HttpPath = (String) tMap.get("HttpPath");
				String StreamPath = (String) tMap.get("StreamPath");
				String OrderIndex = (String) tMap.get("OrderIndex");
				String ID = (String) tMap.get("ID");
				// Playback starts only with a non-empty list and an HttpPath of at least three
				// characters. Otherwise a toast reports that the video is unavailable.
				if (tList != null && tList.size() >= 1 && HttpPath != null && HttpPath.length() >= 3) {
					
					Bundle bundle = new Bundle();
					bundle.putString("HttpPath", HttpPath);
					bundle.putString("StreamPath", StreamPath);
					bundle.putString("OrderIndex", OrderIndex);
					bundle.putString("ID", ID);
					bundle.putString("filmName", filmName);
					openActivity(FilmPlayActivity.class, bundle);
				}else {
					Toast.makeText(FilmInformActivity.this, "没有该视频资源！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
