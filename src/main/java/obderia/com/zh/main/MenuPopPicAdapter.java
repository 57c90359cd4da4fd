/*
 * Lists menu rows, each made from a name and, when one exists at that position, an icon resource.
 * The row count follows the names array, so the icon array may be shorter.
 */
package obderia.com.zh.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ymhx.journey.R;

/**
 * 设置菜单的适配器：每行一个图标和名称，图标不够的行不显示图标
 */
public class MenuPopPicAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	private int[] pics;

	public MenuPopPicAdapter(Context context, String[] names, int[] pics) {
		this.context = context;
		this.names = names;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so a row without an icon never shows an icon left
		// over from an earlier row.
		View view = LayoutInflater.from(context).inflate(R.layout.menu_popupwin_pic_item, parent, false);
		// Positions at or past the end of pics get no icon. For example, three names and two pics
		// leave the third row with the layout's default image.
		if (position < pics.length) {
			((ImageView) view.findViewById(R.id.menu_item_icon)).setImageResource(pics[position]);
		}
		((TextView) view.findViewById(R.id.menu_item_name)).setText(names[position]);
		return view;
	}
}
