/*
 * Loads the signed-in user's profile from the server into an edit form and posts the edited
 * profile back. initView reads the stored user name and token, binds the views and starts
 * getUserInform. Both network calls run on worker threads, build a JSON body by hand and pass the
 * raw reply to the handler. The handler runs on the main thread, fills the form or closes the
 * screen, and dismisses the progress dialog that the request opened. Sex, birthday and area come
 * from a popup or dialogs, which write into the same string fields that the save request reads.
 */
package obderia.com.zh.test;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.db.NetTool;
import com.zh.journey.BaseActivity;
import com.zh.often.JsonTool;
import com.zh.often.OfenMethod;
import com.zh.often.OftenMethod;
import com.zh.view.DateTimePickerDialog;
import com.zh.view.DialogArea;

import java.io.InputStream;
import java.util.HashMap;

public class PersonInformActivity extends BaseActivity implements
														View.OnClickListener {

	private EditText nickNameEt, phoneEt, QqEt, emailEt, postcodeEt;
	private Button ModBtn;

	private Context mContext;
	// 菜单
	private PopupWindow setPw;
	private LinearLayout llBack;
	private View mMenuView;
	private ListView mMenuListView;
	private TextView tvSex, tvBrithday, tvAddress, tvConstellation;
	private RelativeLayout brithdayRl, addressRl;
	private SharedPreferences sp;
	/**
	 * These province, city and area IDs are sent on save. They stay "0" until the server returns
	 * an AreaID or the user picks an area.
	 */
	private String orignAreaID = "0", orignCityID = "0", orignProvinceID = "0";

	/**
	 * These strings mirror the form and are rewritten from the server reply or the widgets.
	 * chooseSex holds a list position as text and stays empty until set, and an empty value leaves
	 * sex out of the save body.
	 */
	private String nickNameStr = "", chooseSex = "", brithdayStr = "",
			phoneStr = "", QqStr = "", emailStr = "", postcodeStr = "";
	private String addressStr = "";

	private int[] drawCh = { R.drawable.loading_1 , R.drawable.loading_1 , R.drawable.loading_1 };
	boolean flag = true;
	int type = 1;
	/**
	 * The popup row position indexes this array, so row 0 stores "0" and shows the first label.
	 */
	private String[] mSexChar = { "男", "女" };
	/**
	 * These message codes tell the handler which request a reply belongs to.
	 */
	private final int POST_INFORM = 1, GET_INFORM = 2;
	private String userName = "", token = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_person_inform);
		mContext = this;

		// Credentials must be read before getUserInform(), which sends them in the request body.
		sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userName = sp.getString("USER_NAME", "");
		token = sp.getString("TOKEN", "");

		brithdayRl = (RelativeLayout) findViewById(R.id.inform_rl_choose_brithday);
		addressRl = (RelativeLayout) findViewById(R.id.inform_rl_choose_address);
		brithdayRl.setOnClickListener(this);
		addressRl.setOnClickListener(this);

		tvAddress = (TextView) findViewById(R.id.inform_tv_address);
		tvBrithday = (TextView) findViewById(R.id.inform_tv_brithday);
		tvConstellation = (TextView) findViewById(R.id.inform_tv_constellation);
		tvSex = (TextView) findViewById(R.id.inform_tv_sex);
		tvSex.setOnClickListener(this);

		llBack = (LinearLayout) findViewById(R.id.title_ll_back);
		llBack.setOnClickListener(this);
		ModBtn = (Button) findViewById(R.id.inform_bt_yes);
		ModBtn.setOnClickListener(this);

		nickNameEt = (EditText) findViewById(R.id.inform_tv_nickname);
		phoneEt = (EditText) findViewById(R.id.inform_tv_phone);
		QqEt = (EditText) findViewById(R.id.inform_tv_qq);
		emailEt = (EditText) findViewById(R.id.inform_tv_email);
		postcodeEt = (EditText) findViewById(R.id.inform_tv_postcode);

		// This runs last because the handler writes into the text views that are looked up above.
		getUserInform();

	}

	@Override
	public void onClick(View v) {
		// Each view registered in initView is routed by its id, and any other id is ignored.
		switch (v.getId()) {
		case R.id.title_ll_back:
			backActivity();
			break;
		case R.id.inform_bt_yes:
			modUserInform();
			break;
		case R.id.inform_tv_sex:
			initTypePopupWindow();
			break;
		case R.id.inform_rl_choose_brithday:
			dailogDate();
			break;
		case R.id.inform_rl_choose_address:
			dailogAlea();
			break;
		default:
			break;
		}
	}

	private void dailogAlea() {
		final Dialog dialog = new DialogArea(this, R.style.MyDialog,
				"选择地址");
		dialog.show();
		DialogArea.ListenerAreaDialog listenArea = new DialogArea.ListenerAreaDialog() {
			@Override
			public void showArea(String areaVal, String areaId) {
				addressStr = areaVal;
				orignAreaID = areaId;
				// The parent IDs keep the leading digits of the area ID and pad the rest with
				// zeros: areaId "110105" gives city "110100" and province "110000". This needs an
				// areaId of at least four characters.
				orignCityID = areaId.substring(0, 4) + "00";
				orignProvinceID = areaId.substring(0, 2) + "0000";
				tvAddress.setText(areaVal);
				dialog.dismiss();
			}
		};
		((DialogArea) dialog).SetListener(listenArea);

	}

	/**
	 * The chosen date goes into brithdayStr, which postUserInform converts with getJsonDate. The
	 * constellation is only displayed and is not saved.
	 */
	private void dailogDate() {

		final Dialog dialog = new DateTimePickerDialog(this, R.style.MyDialog,
				"选择地址");
		dialog.show();
		DateTimePickerDialog.ListenerDateDialog listenDate = new DateTimePickerDialog.ListenerDateDialog() {
			@Override
			public void showDate(String dateVal, String constellation) {
				tvBrithday.setText(dateVal);
				brithdayStr = dateVal;
				tvConstellation.setText(constellation);
			}
		};
		((DateTimePickerDialog) dialog).SetListener(listenDate);
	}

	// 菜单
	private void initTypePopupWindow() {
		// Every call builds a new focusable popup, as wide as the screen, that lists the two sex
		// labels.
		mMenuView = LayoutInflater.from(mContext).inflate(
				R.layout.menu_pop_sex, null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		final int width = metric.widthPixels; // 屏幕宽度（像素）
		setPw = new PopupWindow(mMenuView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable lets a touch outside the popup, or the back key, dismiss it.
		setPw.setBackgroundDrawable(new BitmapDrawable());
		setPw.setAnimationStyle(R.style.ModePopupAnimation);
		mMenuListView = (ListView) mMenuView.findViewById(R.id.menu_pop_list);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position (0 or 1) is kept as text and later sent as the sex value.
				chooseSex = String.valueOf(position);
				tvSex.setText(mSexChar[position]);
				setPw.dismiss();
			}
		});
		MenuPopSexAdapter adapter = new MenuPopSexAdapter(mContext, mSexChar);
		mMenuListView.setAdapter(adapter);

		if (setPw == null) {
			DisplayMetrics metric2 = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric2);
			setPw = new PopupWindow(mMenuView, width,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			setPw.setAnimationStyle(R.style.ModePopupAnimation);
		}

		// A popup built just above is not showing yet, so this branch shows it at the bottom of
		// the window that holds the save button.
		if (setPw.isShowing()) {
			setPw.dismiss();
		} else {
			setPw.showAtLocation((View) findViewById(R.id.inform_bt_yes),
					Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * The checks run in order: email, then phone, then postcode. The first one that reports a
	 * problem shows its message and nothing is sent, and an empty field skips its check.
	 */
	private void modUserInform() {
		nickNameStr = nickNameEt.getText().toString();
		phoneStr = phoneEt.getText().toString();
		QqStr = QqEt.getText().toString();
		emailStr = emailEt.getText().toString();
		postcodeStr = postcodeEt.getText().toString();
		if (emailStr != null && emailStr.length() > 0
				&& !OfenMethod.checkEmail(emailStr)) {
			disPlay("邮箱格式不对，请重新填写");
		} else if (phoneStr != null && phoneStr.length() > 0
				&& OfenMethod.checkPhone(phoneStr)) {
			disPlay("手机号码格式不对，请重新填写");
		} else if (postcodeStr != null && postcodeStr.length() > 0
				&& OfenMethod.checkPost(postcodeStr)) {
			disPlay("邮政编码格式不对，请重新填写");
		} else {
			postUserInform();
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may update the views. Worker threads reach it through obtainMessage and sendToTarget.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POST_INFORM:
				String returnStr = msg.obj.toString();
				try {
					// An empty reply means the worker thread's read failed, because returnStr
					// starts as "" and is replaced only after a successful read.
					if (returnStr.equals("")) {
						Toast.makeText(mContext, "修改信息失败！", Toast.LENGTH_SHORT)
								.show();
					} else {
						HashMap<String, Object> dataMap = JsonTool
								.parseJson(returnStr);
						String errorCode = (String) dataMap
								.get("ErrorCode");
						String ErrorDescription = (String) dataMap
								.get("ErrorDescription");
						// ErrorCode "0" means success. A reply without ErrorCode throws here and
						// falls through to the catch's generic failure message.
						if (errorCode.equals("0")) {
							Toast.makeText(mContext, "个人信息编辑完成！", Toast.LENGTH_SHORT)
									.show();
							backActivity();
						} else {
							disPlay(ErrorDescription);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					disPlay("修改信息失败！");
				}
				// This closes the progress dialog opened in postUserInform, whichever branch ran.
				dissProgressDialog();

				break;
			case GET_INFORM:
				String getReturnStr = msg.obj.toString();
				try {
					HashMap<String, Object> dataMap = JsonTool
							.parseJson(getReturnStr);
					String errorCode = (String) dataMap
							.get("ErrorCode");
					String ErrorDescription = (String) dataMap
							.get("ErrorDescription");
					if (errorCode.equals("0")) {
						HashMap<String, Object> informMap = (HashMap<String, Object>) dataMap
								.get("Result");
						addressStr = (String) informMap.get("Address");
						tvAddress.setText(addressStr);
						// This try is separate so that a missing or short AreaID does not stop the
						// rest of the profile loading. City and province then keep their earlier
						// values.
						try {
							orignAreaID = (String) informMap
									.get("AreaID");
							orignCityID = orignAreaID.substring(0, 4) + "00";
							orignProvinceID = orignAreaID.substring(0, 2)
									+ "0000";
						} catch (Exception e) {
							e.printStackTrace();
						}

						brithdayStr = (String) informMap
								.get("Birthday");
						try {
							// The date part before the space is kept, and month and day are read
							// from the dash-separated fields: "1990-05-21 00:00:00" gives 5 and 21
							// for getAstro. The date text is shown before parsing, so a bad format
							// skips only the constellation.
							String birthdayVal = brithdayStr.split(" ")[0];
							tvBrithday.setText(birthdayVal);
							int monthInt = Integer.parseInt(birthdayVal
									.split("-")[1]);
							int dayInt = Integer.parseInt(birthdayVal
									.split("-")[2]);
							String constellationVal = OfenMethod
									.getAstro(monthInt, dayInt);
							tvConstellation.setText(constellationVal);
						} catch (Exception e) {
							e.printStackTrace();
						}
						emailStr = (String) informMap
								.get("Email");
						emailEt.setText(emailStr);
						phoneStr = (String) informMap
								.get("MobilePhoneNumber");
						phoneEt.setText(phoneStr);
						nickNameStr = (String) informMap
								.get("NickName");
						nickNameEt.setText(nickNameStr);
						QqStr = (String) informMap.get("QQ");
						QqEt.setText(QqStr);
						chooseSex = (String) informMap
								.get("Sex");
						// Any value other than "0" shows 女; a missing Sex leaves the label as it is.
						if (chooseSex != null) {
							tvSex.setText(chooseSex.equals("0") ? "男" : "女");
						}
						postcodeStr = (String) informMap.get("ZipCode");
						postcodeEt.setText(postcodeStr);
					} else {
						disPlay(ErrorDescription);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A blank form must not be saved over the stored profile.
					disPlay("获取个人信息失败！");
					backActivity();
				}
				dissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	// Escapes characters that would break the hand-built JSON body
	private static String escapeJson(String value) {
		// A null value becomes the bare word null, which the caller's quotes then turn into the
		// string "null".
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first, so the backslashes added later for quotes and line breaks
		// are not doubled again.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * The save runs on a worker thread. It reads the fields that modUserInform filled just before,
	 * and the reply reaches the handler as POST_INFORM.
	 */
	private void postUserInform() {

		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {

				String urlPath = BasicString.ptUrl + "ModifyUser";
				String returnStr = "";
				String modSex = "", modBirthday = "";
				// Birthday is sent only when it is longer than one character, after getJsonDate
				// converts it. Sex is sent only when it was chosen or loaded.
				if (brithdayStr != null && brithdayStr.length() > 1) {
					String timeVal = OftenMethod.getJsonDate(brithdayStr);
					modBirthday = ",\"birthday\":\"" + timeVal + "\"";
				}
				if (chooseSex != null && chooseSex.length() > 0) {
					modSex = ",\"sex\":\"" + chooseSex + "\"";
				}
				// The free-text fields pass through escapeJson, while the token, the user name and
				// the IDs are inserted as they are.
				String sql = "{\"token\":\"" + token + "\",\"userName\":\""
						+ userName + "\",\"nickName\":\"" + escapeJson(nickNameStr) + "\""
						+ modSex + modBirthday + ",\"mobilePhoneNumber\":\""
						+ escapeJson(phoneStr) + "\",\"email\":\"" + escapeJson(emailStr)
						+ "\",\"qq\":\"" + escapeJson(QqStr) + "\",\"provinceID\":\""
						+ orignProvinceID + "\",\"cityID\":\"" + orignCityID
						+ "\",\"areaID\":\"" + orignAreaID + "\",\"address\":\""
						+ escapeJson(addressStr) + "\",\"zipCode\":\"" + escapeJson(postcodeStr)
						+ "\"}";

				try {
					InputStream is = NetTool.getInputStreamByPost(urlPath,
							sql, "UTF-8", mContext);

					byte[] data = NetTool.readStream(is);

					// The reply bytes are decoded with the platform default charset.
					returnStr = new String(data);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even on failure, with returnStr still empty, so the handler
				// still reports the result and closes the progress dialog.
				Message msg = handler.obtainMessage();
				msg.what = POST_INFORM;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * The request sends only the token and user name, and the reply arrives at the handler as
	 * GET_INFORM.
	 */
	void getUserInform() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {

				String urlPath = BasicString.ptUrl + "QueryUserInfo";
				String returnStr = "";
				String sql = "{\"token\":\"" + token + "\",\"userName\":\""
						+ userName + "\"}";
				try {
					InputStream is = NetTool.getInputStreamByPost(urlPath,
							sql, "UTF-8", mContext);

					byte[] data = NetTool.readStream(is);

					returnStr = new String(data);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted even after a failure; the handler's catch reports the empty reply and closes the screen.
				Message msg = handler.obtainMessage();
				msg.what = GET_INFORM;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();

	}

}
