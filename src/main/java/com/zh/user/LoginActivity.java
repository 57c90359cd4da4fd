/*
 * Signs the user in with a phone number and password against the platform's Login endpoint.
 * onClick checks the fields. postLogin sends the JSON on a worker thread and passes the raw reply
 * to the Handler on the main thread. The handler parses it, stores the token and credentials in
 * the "userInfo" preferences and calls goOn. goOn, also reached when registration returns result
 * code 1, opens the screen named by the "handleWh" extra and closes this one.
 */
package com.zh.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.db.NetTool;
import com.zh.journey.BaseActivity;
import com.zh.often.JsonTool;
import com.zh.often.MyWebView;
import com.zh.often.OfenMethod;
import com.zh.often.OftenMethod;

import java.io.InputStream;
import java.util.HashMap;

import obderia.com.zh.test.PersonInformActivity;

/**
 * 用户登录：成功后打开 "handleWh" 指定的页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone, etPassword;
	private SharedPreferences sp;

	/**
	 * The only message code the handler acts on.
	 */
	private final int POST_LOGIN = 1;

	/**
	 * Captured from the inputs on every click; the worker thread and the handler read these
	 * fields, not the EditTexts.
	 */
	String phone, password;

	@Override
	protected void initView() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		setContentView(R.layout.login);

		etPhone = (EditText) findViewById(R.id.login_et_phone);
		etPassword = (EditText) findViewById(R.id.login_et_password);
		// Prefilled from the SAVE_ keys that the handler writes after each successful login.
		etPhone.setText(sp.getString("SAVE_USER_NAME", ""));
		etPassword.setText(sp.getString("SAVE_USER_PW", ""));

		((Button) findViewById(R.id.login_bt_login)).setOnClickListener(this);
		((TextView) findViewById(R.id.login_tv_register)).setOnClickListener(this);
		((TextView) findViewById(R.id.login_tv_find)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.login_ll_back)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		phone = etPhone.getText().toString();
		password = etPassword.getText().toString();

		switch (v.getId()) {
		case R.id.login_ll_back:
			backActivity();
			break;
		case R.id.login_bt_login:
			// Checks run in order and show only the first problem: "12345" fails the phone format,
			// a valid number with a 5-character password gets the minimum-length message, and 6 to
			// 16 characters go on to postLogin.
			if (phone.equals("")) {
				disPlay("手机号不能为空");
			} else if (!OfenMethod.isPhone(phone)) {
				disPlay("手机号格式不正确");
			} else if (password.equals("")) {
				disPlay("密码不能为空");
			} else if (password.length() < 6) {
				disPlay("密码最少6位");
			} else if (password.length() > 16) {
				disPlay("密码最长16位");
			} else {
				postLogin();
			}
			break;
		case R.id.login_tv_register:
			// Request code 1; onActivityResult looks only at the result code.
			startActivityForResult(new Intent(this, RegisterActivity.class), 1);
			break;
		case R.id.login_tv_find:
			openActivity(FindPassword.class);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {// 注册成功，已保存登录信息
			goOn();
		}
	}

	/** 登录 */
	private void postLogin() {
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				String urlPath = BasicString.ptUrl + "Login";
				// On any failure returnStr stays empty. The handler still gets a message, so the
				// progress dialog closes, and parsing "" then throws, which is only logged.
				String returnStr = "";
				// The password is sent as the 40-character SHA-1 hex digest from OftenMethod, not
				// as typed.
				String sql = "{\"userName\":\"" + phone + "\",\"password\":\"" + OftenMethod.SHA1(password) + "\"}";
				try {
					InputStream is = NetTool.getInputStreamByPost(urlPath, sql, "UTF-8", LoginActivity.this);
					byte[] data = NetTool.readStream(is);
					returnStr = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = POST_LOGIN;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can close the dialog and show
	 * toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POST_LOGIN:
				dissProgressDialog();
				try {
					HashMap<String, Object> dataMap = JsonTool.parseJson(msg.obj.toString());
					String errorCode = (String) dataMap.get("ErrorCode");
					// JsonTool turns the code into a string, so "0" means success; a reply without
					// ErrorCode throws NullPointerException here, which is only logged.
					if (errorCode.equals("0")) {
						HashMap<String, Object> result = (HashMap<String, Object>) dataMap.get("Result");
						// commit writes synchronously, before goOn opens a screen that reads TOKEN
						// and USER_NAME, as MyWebView does.
						sp.edit().putString("TOKEN", String.valueOf(result.get("Token")))
								.putString("USER_NAME", phone).putString("USER_PW", password)
								.putString("SAVE_USER_NAME", phone).putString("SAVE_USER_PW", password).commit();
						disPlay("登录成功");
						goOn();
					} else {
						disPlay((String) dataMap.get("ErrorDescription"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/** 打开登录前要去的页面 */
	private void goOn() {
		// A missing or unknown value opens nothing and only closes the login screen.
		String wh = getIntent().getStringExtra("handleWh");
		if ("MyWebView".equals(wh)) {
			openActivity(MyWebView.class);
		} else if ("ModpasswordActivity".equals(wh)) {
			openActivity(ModpasswordActivity.class);
		} else if ("PersonInformActivity".equals(wh)) {
			openActivity(PersonInformActivity.class);
		}
		finish();
	}
}
