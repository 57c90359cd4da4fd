/*
 * Lists films in sections, fetching the video list once and adding it as a single section titled
 * 热门电影. getData sends the request on a worker thread. The main-thread handler parses the reply,
 * appends the section to mList and refreshes the FilmAdapter. Adapter callbacks open
 * FilmMoreActivity for a section's more link, or FilmInformActivity for a tapped film, each with a
 * filmId extra.
 */
package com.zh.journey.film;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.db.HtttpPostMethod;
import com.zh.journey.BaseActivity;
import com.zh.journey.adapter.FilmAdapter;
import com.zh.often.JsonTool;
import com.zh.often.OfenMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频
 *
 */
public class VideoActivity extends BaseActivity {
	
	private LinearLayout llBack; 
	private FilmAdapter mAdapter;
	private ListView lv;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_movie); 
		llBack = (LinearLayout)findViewById(R.id.movie_ll_back);
		OfenMethod.getSWH(this);		
		lv = (ListView) findViewById(R.id.adapter_film_listview);
		mAdapter = new FilmAdapter(this);
		// mList is declared further down, but its initializer runs when the object is created,
		// before initView, so the adapter gets a non-null list.
		mAdapter.mList = mList;
		lv.setAdapter(mAdapter);
		
		mAdapter.setFilmListen(new FilmAdapter.IFilmAdapterListen() {
			
			@Override
			public void setMore(String type) {
				Bundle bundle = new Bundle();
				// The section type is sent under the filmId key. FilmMoreActivity's initView reads
				// no extras, so it loads the same unfiltered list.
				bundle.putString("filmId", type);
				openActivity(FilmMoreActivity.class, bundle);
			}
			
			@Override
			public void setFilmClick(String filmId) {
				Bundle bundle = new Bundle();
				bundle.putString("filmId", filmId);
				openActivity(FilmInformActivity.class, bundle);
			}
		});
		
		listen();
		getData();
	}
	
	void listen(){
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backActivity();
			}
		});
	}
	
	private final int GET_DATA = 1;
	/**
	 * Each element is one section map holding a type title and a list of film maps, and the
	 * adapter shares this same list object.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA:
				try {
					String reStr = msg.obj.toString();
					HashMap<String, Object> dataMap = JsonTool.parseJson(reStr);
					String ErrorCode = String.valueOf(dataMap.get("ErrorCode"));
					if (ErrorCode.equals("0")) {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) dataMap.get("Result");
						
						if (dataList != null && !dataList.isEmpty()) {
							// Wraps the whole result as one section, so each successful reply adds
							// exactly one section to the list.
							HashMap<String, Object> tmap = new HashMap<String, Object>();
							tmap.put("type", "热门电影");
							tmap.put("list", dataList);
							mList.add(tmap);
							mAdapter.mList = mList; 
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(VideoActivity.this,
									"请确保你已经连接到星途车载WiFi", Toast.LENGTH_LONG).show();
						}
					} else if (ErrorCode==null || ErrorCode.equals("null")) {
						Toast.makeText(VideoActivity.this,
								"请确保你已经连接到星途车载WiFi", Toast.LENGTH_LONG).show();
					}
					dissProgressDialog();
				} catch (Exception e) {
					// Parse failures only close the progress dialog and show no message.
					dissProgressDialog();
				}

				break;
			default:
				break;
			}
		}
	};
	

	private void getData(){
		showProgressDialog();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays empty when sendPost throws. The handler still runs, so the progress dialog
				// is closed.
				String returnStr = "";
				String urlPath = BasicString.baseUrl + "modules/Video/Action/VideoAction.php" ;
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method", "GetVideoList");
				params.put("keyword", "");			//视频关键字
				params.put("videoClassID", "-1");	//视频分类ID
				params.put("videoTypeID", "-1");	//视频类型ID
				params.put("videoAreaID", "-1");	//视频地区ID
				params.put("videoActorID", "-1");	//视频演员ID
				params.put("videoDirectorID", "-1");//视频导演ID
				params.put("startTime", "");			//视频发行开始时间
				params.put("endTime", "");			//视频发行结束时间
				params.put("currentPage", "-1");		//当前页码
				params.put("countInPage", "10");	//分页大小

				try {
					returnStr = HtttpPostMethod.sendPost(urlPath, params, VideoActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Message msg = handler.obtainMessage();
				msg.what = GET_DATA;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
}
