/*
 * Backs the nested grid inside each FilmAdapter row; mList is assigned from outside with item
 * maps. Each cell shows the item's "Name" and its "Title" formatted by OfenMethod.towDouble as
 * price text. It also loads an image from BasicString.baseUrl plus "Thumbnail1". Cell size comes
 * from the screen width held in GlobalVariable.gvSWidth. Exceptions during inflation or binding
 * are printed instead of thrown.
 */
package com.zh.journey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.db.GlobalVariable;
import com.zh.often.OfenMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilmGridviewAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	public List<HashMap<String, Object>> mList=  new ArrayList<HashMap<String, Object>>();
	
	public FilmGridviewAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater=LayoutInflater.from(mContext);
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
		if(convertView==null){
			try {
				convertView = mInflater.inflate(R.layout.adapter_film_gv, null);
				vh=new ViewHolder();
				vh.llayout=(LinearLayout) convertView.findViewById(R.id.adapter_film_grid_ll);
				/**
				 * 切图
				 */
				vh.llPic=(LinearLayout) convertView.findViewById(R.id.adapter_gv_pic_ll);
				vh.tvMsg=(TextView) convertView.findViewById(R.id.adapter_commodit_msg);
				vh.tvPrice=(TextView) convertView.findViewById(R.id.adapter_commodit_price);
				vh.image=(ImageView) convertView.findViewById(R.id.adapter_gv_img);
				vh.tvDiscount=(TextView) convertView.findViewById(R.id.adapter_limit_tv_discount);
				convertView.setTag(vh);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		
		
		try {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.llPic.getLayoutParams();
			// Width is a third of the screen minus 20 and height is width times 4/3 in integer
			// math; for gvSWidth 1080, wPic is 340 and the height is 453.
			int wPic=GlobalVariable.gvSWidth/3-20;
			//设置高度与宽度
			params.width = wPic;
			params.height = wPic*4/3;
			// The params read from llPic are resized and then set on the image, so both views hold
			// the same params object.
			vh.image.setLayoutParams(params);
			HashMap<String, Object> map= mList.get(position);
			// A value that is not a CharSequence throws ClassCastException, which the outer catch
			// prints, skipping price and image.
			vh.tvMsg.setText((CharSequence) map.get("Name"));
			// The price has its own try, so a bad "Title" only leaves the price text unchanged
			// while the image still loads; a missing key becomes the string "null".
			try {
				String str=String.valueOf(map.get("Title"));
				str=OfenMethod.towDouble(str);
				vh.tvPrice.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The relative thumbnail path is appended to the base URL; a missing key gives a URL
			// ending in "null".
			String url=(String) map.get("Thumbnail1");
			OfenMethod.loadImage(mContext, BasicString.baseUrl+url, vh.image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	public class ViewHolder {
		public ImageView  image;
		public LinearLayout llPic;
		public TextView  tvMsg;
		public TextView tvPrice;
		public LinearLayout  llayout;
		public TextView  tvDiscount;
	}
}
