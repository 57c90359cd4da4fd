/*
 * Password change form. On confirm it requires a valid phone number and old and new passwords of 6
 * to 16 characters, then posts ChangePassword on a worker thread. That request carries the phone
 * as userName, the saved token, and SHA1 hashes of both passwords. The handler receives the reply
 * as POST_FETCH, parses the JSON and acts on it. On "0" it saves the new password and its hash,
 * then finishes; otherwise it shows the server's description.
 */
package com.zh.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.db.NetTool;
import com.zh.journey.BaseActivity;
import com.zh.often.JsonTool;
import com.zh.often.OfenMethod;
import com.zh.often.OftenMethod;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 修改密码
 */
public class ModpasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText etOldPw;
	private EditText etNewPw;
	private EditText etphone;
	private LinearLayout llback;
	private Button btyes;
	private SharedPreferences sp;

	String oldPwStr = "";
	String newPwStr = "";
	String userName;
	String phone;

	String username = "";
	String token = "";

	protected static final int SEND_SMS = 1;
	protected static final int POST_FETCH = 2;// 提交修改
	protected static final int COUNT_SMS_TIME = 0;
	/**
	 * Written on the worker thread before the message is sent, then read by the handler, so the
	 * hash saved is the one that was submitted.
	 */
	String modEndPassWord = "";// 加密后的新密码

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mod_pw);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		username = sp.getString("USER_NAME", "");
		// Token stored at login and sent with the change request; it is empty if none was saved.
		token = sp.getString("TOKEN", "");

		etphone = (EditText) findViewById(R.id.nopass_et_phone);
		etOldPw = (EditText) findViewById(R.id.nopass_et_old_pw);
		etNewPw = (EditText) findViewById(R.id.nopass_et_new_pw);

		btyes = (Button) findViewById(R.id.nopass_bt_yes);

		llback = (LinearLayout) findViewById(R.id.nopass_ll_back);
		llback.setOnClickListener(this);
		btyes.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nopass_ll_back:
			backActivity();
			break;
		case R.id.nopass_bt_yes:
			oldPwStr = etOldPw.getText().toString();
			phone = etphone.getText().toString();
			newPwStr = etNewPw.getText().toString();

			if (phone.length() < 1) {
				disPlay("请输入手机号！");
			} else if (!OfenMethod.isPhone(phone)) {
				disPlay("手机号格式不正确");
			} else if (oldPwStr.length() < 6 || oldPwStr.length() > 16) {
				disPlay("旧密码长度应为6~16位！");
			} else if (newPwStr.length() < 6 || newPwStr.length() > 16) {
				disPlay("新密码长度应为6~16位！");
			} else {
				ChangePassword();
			}
			break;

		default:
			break;
		}
	}

	// 返回数据
	Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SMS:

				break;
			case POST_FETCH:
				// Dismissed before parsing, so the dialog closes whether the reply succeeds, fails
				// or throws.
				ModpasswordActivity.this.dissProgressDialog();
				String returnStr3 = msg.obj.toString();
				try {
					HashMap<String, Object> dataMap;
					dataMap = JsonTool.parseJson(returnStr3);
					// A reply without ErrorCode makes errorCode null, and the NPE on equals is
					// caught, showing the generic failure message.
					String errorCode = (String) dataMap.get("ErrorCode");
					String ErrorDescription = (String) dataMap.get("ErrorDescription");
					if (errorCode.equals("0")) {// 修改成功
						disPlay("密码修改成功！");
						SharedPreferences.Editor editor = sp.edit();
						// The typed new password is stored under USER_PW and SAVE_USER_PW, and its
						// hash under PASSWORD_ENCODE.
						editor.putString("USER_PW", newPwStr);

						editor.putString("SAVE_USER_PW", newPwStr);
						editor.putString("PASSWORD_ENCODE", modEndPassWord);// 保存经过加密的密码
						editor.commit();
						// Closes the screen directly once the preferences are committed.
						finish();
					} else { // 修改密码失败
						disPlay(ErrorDescription);
					}
				} catch (Exception e) {
					e.printStackTrace();
					disPlay("密码修改失败！");
				}
				break;

			default:
				break;
			}
		}
	};

	// 提交修改密码
	private void ChangePassword() {
		ModpasswordActivity.this.showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath = BasicString.ptUrl + "ChangePassword";
				String returnStr = "";
				// 修改密码
				modEndPassWord = OftenMethod.SHA1(newPwStr);
				String sql = "{\"userName\":\"" + phone + "\",\"token\":\"" + token + "\",\"oldPassword\":\""
						+ OftenMethod.SHA1(oldPwStr) + "\",\"newPassword\":\"" + modEndPassWord + "\"}";
				InputStream inputStream = null;
				try {
					inputStream = NetTool.getInputStreamByPost(urlPath, sql, "UTF-8", ModpasswordActivity.this);
					byte[] data = NetTool.readStream(inputStream);
					returnStr = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even when the request threw, carrying "", so the dialog is
				// always dismissed.
				Message msg = handler.obtainMessage();
				msg.what = POST_FETCH;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
}
