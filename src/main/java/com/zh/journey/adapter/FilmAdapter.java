/*
 * Feeds a list view where each row is a map holding a "type" heading and a "list" of item maps.
 * Each row shows the heading and a nested grid, filled by a new FilmGridviewAdapter built from
 * that row's list. Tapping a grid cell stores the chosen item map in GlobalVariable.gvFilmInform
 * and passes its "ID" string to the IFilmAdapterListen. Tapping the row's more area calls setMore.
 * The listener must be given through setFilmListen before any click, because both click handlers
 * call it directly.
 */
package com.zh.journey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ymhx.journey.R;
import com.zh.db.GlobalVariable;
import com.zh.often.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilmAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Rows to show; getView casts each map's "type" to String and its "list" to an ArrayList of
	 * item maps, and getCount treats null as empty.
	 */
	public List<HashMap<String, Object>> mList=  new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced on every getView with the list of the row just bound, so it holds the last row
	 * rendered, not necessarily the one tapped.
	 */
	public ArrayList<HashMap<String, Object>> listInform= new  ArrayList<HashMap<String,Object>>();
	private IFilmAdapterListen listen;
	/**
	 * 点击事件回复
	 */
	public interface IFilmAdapterListen{
		public void setFilmClick(String currentImfor);
		public void setMore(String currentImfor);
	}
	public FilmAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater=LayoutInflater.from(mContext);
	}
	/**
	 * 设置事件监听
	 * @param listen
	 */
	public void setFilmListen(IFilmAdapterListen listen){
		this.listen=listen;
	}
	
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh =null;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// kept in its tag.
		if(convertView==null){
			vh=new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_film, null);
			
			vh.tvType=(TextView) convertView.findViewById(R.id.film_tv_type);
			vh.llMore=(LinearLayout) convertView.findViewById(R.id.film_ll_more);
			
			vh.gvFilm=(MyGridView) convertView.findViewById(R.id.film_gv);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map= mList.get(position);
		
		String str=(String) map.get("type");
		vh.tvType.setText(str);
		// A new grid adapter is made on every bind, including recycled rows, so the grid always
		// shows this position's list rather than an earlier one.
		FilmGridviewAdapter gvAfilm = new FilmGridviewAdapter(mContext);
		gvAfilm.mList=(List<HashMap<String, Object>>) map.get("list");
		// Captured by the click handler below, so a tap indexes into the list this row was bound
		// with.
		final ArrayList<HashMap<String, Object>> rowList=(ArrayList<HashMap<String, Object>>) map.get("list");
		listInform=rowList;
		vh.gvFilm.setAdapter(gvAfilm);
		
		/**
		 * gridview点击事件
		 */
		vh.gvFilm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell position indexes the row's list, e.g. tapping the third cell reads
				// rowList.get(2); the map is left in a static field for other code to read.
				GlobalVariable.gvFilmInform=rowList.get(position);
				String str=(String) GlobalVariable.gvFilmInform.get("ID");
				listen.setFilmClick(str);
			}
		});
		
		
		vh.llMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the fixed string "1" whatever row was tapped.
				listen.setMore("1");
				
			}
		});
		
		return convertView;
	}
	public class ViewHolder {
		private MyGridView gvFilm;
		public TextView  tvType;
		public LinearLayout  llMore;
	}
}
