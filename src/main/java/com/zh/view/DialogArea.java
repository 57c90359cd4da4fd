/*
 * Shows a dialog of three linked wheels for province, city and district, filled from a JSON array
 * in a raw resource. Each level is an object with a "name" and a "sub" array of the next level,
 * and district objects also carry a "code". Moving the province wheel refills the cities and
 * resets them to the first, which refills the districts. Moving the city wheel refills only the
 * districts. The confirm button reads the three current indexes and passes the joined names and
 * the district code to the listener.
 */
package com.zh.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ymhx.journey.R;
import com.zh.db.NetTool;
import com.zh.view.widget.ArrayWheelAdapter;
import com.zh.view.widget.OnWheelChangedListener;
import com.zh.view.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区的对话框：省、市、区三个联动的滚轮，数据来自res/raw/area.json；
 * 确定后把"省 市 区"和区的六位编号交给监听者（由调用者关闭）
 */
public class DialogArea extends Dialog {

	public interface ListenerAreaDialog {
		void showArea(String areaVal, String areaId);
	}

	private ListenerAreaDialog listener;
	private WheelView provinceWv, cityWv, districtWv;
	/**
	 * Parsed once in the constructor. Every later lookup goes through the current wheel indexes
	 * into this tree, so the wheels and the tree must stay in step.
	 */
	private JSONArray provinces;

	public DialogArea(Context context, int theme, String title) {
		super(context, theme);
		setContentView(R.layout.dialog_area);
		((TextView) findViewById(R.id.area_tv_title)).setText(title);
		provinceWv = (WheelView) findViewById(R.id.area_wv_province);
		cityWv = (WheelView) findViewById(R.id.area_wv_city);
		districtWv = (WheelView) findViewById(R.id.area_wv_district);
		// Any read or parse failure becomes an unchecked exception, so the dialog cannot be built
		// without a valid resource.
		try {
			provinces = new JSONArray(new String(NetTool.readStream(context.getResources()
					.openRawResource(R.raw.area)), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		provinceWv.setAdapter(names(provinces));
		// Runs before the listeners are added, so building the dialog fires no change callbacks.
		// It shows the first province's cities and that city's districts.
		fillCities();
		provinceWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				fillCities();
			}
		});
		cityWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				fillDistricts();
			}
		});

		findViewById(R.id.area_bt_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The indexes are read at click time, so they reflect whatever the wheels show
				// now. Nothing here closes the dialog.
				JSONObject province = provinces.optJSONObject(provinceWv.getCurrentItem());
				JSONObject city = province.optJSONArray("sub").optJSONObject(cityWv.getCurrentItem());
				JSONObject district = city.optJSONArray("sub").optJSONObject(districtWv.getCurrentItem());
				// The text joins the names with single spaces, for example "A B C", and the id is
				// the district's "code" string.
				if (listener != null) {
					listener.showArea(province.optString("name") + " " + city.optString("name") + " "
							+ district.optString("name"), district.optString("code"));
				}
			}
		});
	}

	public void SetListener(ListenerAreaDialog listener) {
		this.listener = listener;
	}

	private JSONArray cities() {
		return provinces.optJSONObject(provinceWv.getCurrentItem()).optJSONArray("sub");
	}

	/**
	 * Order matters: the city adapter must be replaced before districts are looked up with the
	 * city index.
	 */
	private void fillCities() {
		cityWv.setAdapter(names(cities()));
		// setCurrentItem notifies only when the index actually moves, which refills the districts
		// through the city listener. The explicit call below covers the case where the index was
		// already 0, so districts may be filled twice.
		cityWv.setCurrentItem(0);
		fillDistricts();
	}

	private void fillDistricts() {
		districtWv.setAdapter(names(cities().optJSONObject(cityWv.getCurrentItem()).optJSONArray("sub")));
		districtWv.setCurrentItem(0);
	}

	/**
	 * Takes each element's "name" in array order, so wheel index i matches JSON element i.
	 */
	private static ArrayWheelAdapter names(JSONArray list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			items.add(list.optJSONObject(i).optString("name"));
		}
		return new ArrayWheelAdapter(items);
	}
}
