/*
 * Loads a grid of films from the video list service and opens the detail screen for the one
 * tapped. getData sends the request on a worker thread and hands the raw reply to handler on the
 * main thread. The handler parses it, swaps the result into mList and refreshes the adapter. A tap
 * copies the chosen film map into GlobalVariable.gvFilmInform before starting FilmInformActivity,
 * which reads its fields from there.
 */
package com.zh.journey.film;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.db.GlobalVariable;
import com.zh.db.HtttpPostMethod;
import com.zh.journey.BaseActivity;
import com.zh.journey.adapter.FilmGridviewAdapter;
import com.zh.often.JsonTool;

import java.util.ArrayList;
import java.util.HashMap;

public class FilmMoreActivity extends BaseActivity{

	GridView gvMore;
	private LinearLayout llBack;
	FilmGridviewAdapter gvAdapter = null;
	/**
	 * Backs both the adapter and the click lookup. The two must point at the same list so that a
	 * grid position maps to the film shown there.
	 */
	ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_film);
		gvMore = (GridView) findViewById(R.id.film_gv);
		gvAdapter = new FilmGridviewAdapter(this);
		gvAdapter.mList = mList;
		gvMore.setAdapter(gvAdapter);
		
		gvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Must be set before openActivity, because the detail screen reads all its fields
				// from this shared map.
				GlobalVariable.gvFilmInform = mList.get(arg2);
				String filmId = (String) GlobalVariable.gvFilmInform.get("ID");
				
				Bundle bundle = new Bundle();
				bundle.putString("filmId", filmId);
				openActivity(FilmInformActivity.class, bundle);
			}
		}) ;
		
		llBack = (LinearLayout)findViewById(R.id.movie_ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getData();
	}

	private final int GET_DATA = 1;
	/**
	 * Created in a field initializer while the activity is constructed, so it runs on the main
	 * thread and can update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA:
				try {
					String reStr = msg.obj.toString();
					HashMap<String, Object> dataMap = JsonTool.parseJson(reStr);
					// String.valueOf turns a missing code into the text null, which falls to the
					// error branch and is passed to disPlay.
					String ErrorCode = String.valueOf(dataMap.get("ErrorCode"));
					if (ErrorCode.equals("0")) {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) dataMap.get("Result");
						
						if (dataList != null && !dataList.isEmpty()) {
							// mList is replaced rather than filled, so the adapter's reference is
							// reset right after to stay in step with the click handler.
							mList = (ArrayList<HashMap<String, Object>>) dataList.clone();
							gvAdapter.mList = mList; 
							gvAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(FilmMoreActivity.this, "你还没有发布的服务！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						disPlay(ErrorCode);// 获取失败
					}
					// The progress dialog is closed on every outcome, including the catch below
					// for replies that fail to parse.
					dissProgressDialog();
				} catch (Exception e) {
					dissProgressDialog();
					disPlay("获取数据失败！");
				}

				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Called once from initView. The request uses -1 for every filter ID and for currentPage,
	 * leaves the keyword and dates empty, and asks for ten items per page.
	 */
	private void getData(){
		showProgressDialog();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays empty if sendPost throws, and the message is still sent, so the handler
				// runs and closes the progress dialog.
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
					returnStr = HtttpPostMethod.sendPost(urlPath, params, FilmMoreActivity.this);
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
