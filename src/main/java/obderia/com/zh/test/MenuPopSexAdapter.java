/*
 * Lists one text label per row for a pop-up menu, reusing row views the list hands back.
 */
package obderia.com.zh.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ymhx.journey.R;

/**
 * 性别菜单的列表适配器：每个文字一行
 */
public class MenuPopSexAdapter extends BaseAdapter {

	private Context context;
	private String[] labels;

	public MenuPopSexAdapter(Context context, String[] labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	/**
	 * The id is the position, so a click handler can index straight into the labels array.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Its text is always reset below, so it never shows a
		// stale label.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_pop_sex, parent, false);
		}
		((TextView) convertView.findViewById(R.id.menu_pop_item_tv)).setText(labels[position]);
		return convertView;
	}
}
