package obderia.com.zh.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ymhx.journey.R;
import com.ymhx.journey.Support;
import com.zh.db.BasicString;
import com.zh.view.widget.WheelView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: load, edit, pickers, save checks, save. */
@RunWith(RobolectricTestRunner.class)
public class PersonInformActivityTest {

	@BeforeClass
	public static void start() {
		Support.backEnd();
	}

	static Activity open() {
		return Robolectric.buildActivity(PersonInformActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static final int[] DATE = { R.id.date_wv_year, R.id.date_wv_month, R.id.date_wv_day },
			AREA = { R.id.area_wv_province, R.id.area_wv_city, R.id.area_wv_district };

	static Dialog pick(int[] ids, String... labels) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < labels.length; i++) {
			WheelView w = d.findViewById(ids[i]);
			w.setCurrentItem(Arrays.asList(w.getDisplayedValues()).indexOf(labels[i]));
		}
		return d;
	}

	static String field(Object o, String name) throws Exception {
		Field f = PersonInformActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(o);
	}

	@Test
	public void loadsEditsAndSaves() throws Exception {
		Support.login("13900000601", "secret1");
		final Activity a = open();
		Support.waitFor(() -> text(a, R.id.inform_tv_nickname).equals("昵称0601"));
		assertEquals("13900000601", text(a, R.id.inform_tv_phone));
		assertEquals("男", text(a, R.id.inform_tv_sex));
		((TextView) a.findViewById(R.id.inform_tv_nickname)).setText("小明");
		a.findViewById(R.id.inform_tv_sex).performClick();
		PopupWindow pw = shadowOf(a.getApplication()).getLatestPopupWindow();
		ListView lv = pw.getContentView().findViewById(R.id.menu_pop_list);
		shadowOf(lv).populateItems();
		assertEquals("女", ((TextView) lv.getChildAt(1)).getText());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		a.findViewById(R.id.inform_rl_choose_brithday).performClick();
		pick(DATE, "1990", "5", "12").findViewById(R.id.date_bt_yes).performClick();
		a.findViewById(R.id.inform_rl_choose_address).performClick();
		pick(AREA, "广东省", "深圳市", "南山区").findViewById(R.id.area_bt_yes).performClick();
		a.findViewById(R.id.inform_bt_yes).performClick();
		Support.waitFor(() -> a.isFinishing());
		assertEquals("个人信息编辑完成！", ShadowToast.getTextOfLatestToast());

		final Activity b = open();
		Support.waitFor(() -> text(b, R.id.inform_tv_nickname).equals("小明"));
		assertEquals("女", text(b, R.id.inform_tv_sex));
		assertEquals("1990-05-12", text(b, R.id.inform_tv_brithday));
		assertEquals("金牛座", text(b, R.id.inform_tv_constellation));
		assertEquals("广东省 深圳市 南山区", text(b, R.id.inform_tv_address));
		assertEquals("440305", field(b, "orignAreaID"));
	}

	@Test
	public void failedLoadClosesAndFailedSaveIsShown() throws Exception {
		Support.login("13900000602", "secret2");
		String url = BasicString.ptUrl;
		try {
			BasicString.ptUrl = "http://127.0.0.1:1/platform/";
			final Activity a = open();
			Support.waitFor(() -> a.isFinishing());
			assertEquals("获取个人信息失败！", ShadowToast.getTextOfLatestToast());
			BasicString.ptUrl = url;
			final Activity b = open();
			Support.waitFor(() -> text(b, R.id.inform_tv_nickname).equals("昵称0602"));
			BasicString.ptUrl = BasicString.baseUrl + "?"; // the portal's web page, not a JSON reply
			b.findViewById(R.id.inform_bt_yes).performClick();
			Support.waitFor(() -> "修改信息失败！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(b.isFinishing());
		} finally {
			BasicString.ptUrl = url;
		}
	}

	@Test
	public void saveChecksEachField() {
		Activity a = open();
		String[][] steps = { { "abc", "", "", "邮箱格式不对，请重新填写" }, { "a@b.cn", "123", "", "手机号码格式不对，请重新填写" },
				{ "a@b.cn", "13900000000", "12", "邮政编码格式不对，请重新填写" } };
		for (String[] s : steps) {
			((TextView) a.findViewById(R.id.inform_tv_email)).setText(s[0]);
			((TextView) a.findViewById(R.id.inform_tv_phone)).setText(s[1]);
			((TextView) a.findViewById(R.id.inform_tv_postcode)).setText(s[2]);
			a.findViewById(R.id.inform_bt_yes).performClick();
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void datePickerGivesConstellationAndDaysFollowMonth() {
		Activity a = open();
		a.findViewById(R.id.inform_rl_choose_brithday).performClick();
		WheelView day = pick(DATE, "2001", "2").findViewById(R.id.date_wv_day);
		assertEquals(27, day.getMaxValue());
		Dialog d = pick(DATE, "2000", "2", "29");
		d.findViewById(R.id.date_bt_yes).performClick();
		assertFalse(d.isShowing());
		assertEquals("2000-02-29", text(a, R.id.inform_tv_brithday));
		assertEquals("双鱼座", text(a, R.id.inform_tv_constellation));
	}

	@Test
	public void areaPickerDerivesCityAndProvince() throws Exception {
		Activity a = open();
		a.findViewById(R.id.inform_rl_choose_address).performClick();
		Dialog d = pick(AREA, "浙江省", "宁波市", "江北区");
		d.findViewById(R.id.area_bt_yes).performClick();
		assertFalse(d.isShowing());
		assertEquals("浙江省 宁波市 江北区", text(a, R.id.inform_tv_address));
		assertEquals("330205", field(a, "orignAreaID"));
		assertEquals("330200", field(a, "orignCityID"));
		assertEquals("330000", field(a, "orignProvinceID"));
	}
}
