/*
 * Password recovery by SMS. The code button checks the phone number, starts a background
 * SendSMSVerifyCode request and a 90-second countdown. The submit button checks the phone and
 * code, then posts FetchPasswordBySMS on a worker thread. Worker threads and the timer task report
 * back only through handler messages. The handler runs on the main thread, where it parses JSON
 * replies, updates the countdown button, and on success saves the phone and leaves. cdTimes,
 * timer0 and task0 are shared between the click handler, the timer thread and the handler.
 */
package com.zh.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ymhx.journey.R;
import com.zh.db.BasicString;
import com.zh.db.NetTool;
import com.zh.journey.BaseActivity;
import com.zh.often.JsonTool;
import com.zh.often.OfenMethod;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */
public class FindPassword extends BaseActivity implements View.OnClickListener {
	private EditText etPhone;
	private EditText etCode;
	private Button btSure;
	private Button ibCode;
	private LinearLayout llBack;
	private SharedPreferences sp;

	/**
	 * Message codes that the worker threads and the timer send to handler; they must stay
	 * distinct.
	 */
	private final int POST_REGISTER = 1;
	private final int SEND_SMS = 2;
	private final int POST_TYPE = 3;
	private final int COUNT_SMS_TIME = 4;
	/**
	 * Replaced only by the POST_TYPE reply.
	 */
	ArrayList<HashMap<String, Object>> Sndata = new ArrayList<HashMap<String, Object>>();

	String nickname;
	String userName;
	String password;
	String passWord2;
	String id = "2";
	String Draw;
	String usertype;

	String phone;
	String code1;
	String code2;
	private TextView tvAgreement;
	private ArrayAdapter<String> adapter;


	// 验证时间

	private TimerTask task0 = null;

	/**
	 * Seconds left on the resend countdown; buildTimer0 resets it to 90 and the timer task
	 * decrements it.
	 */
	private int cdTimes = 90;
	private Timer timer0;

	@Override
	protected void initView() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		setContentView(R.layout.find_password);

		etPhone = (EditText) findViewById(R.id.register_et_phone);
		etCode = (EditText) findViewById(R.id.register_et_code);

		btSure = (Button) findViewById(R.id.register_bt_register);
		btSure.setOnClickListener(this);

		ibCode = (Button) findViewById(R.id.register_ib_code);
		ibCode.setOnClickListener(this);

		llBack = (LinearLayout) findViewById(R.id.register_ll_back);// 返回
		llBack.setOnClickListener(this);
	}

	// 按返回时执行动画
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left2, R.anim.out_to_right2);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, including the back click, and the code is
		// lowercased before it is sent.
		phone = etPhone.getText().toString();
		code1 = etCode.getText().toString().toLowerCase();
		switch (v.getId()) {
		case R.id.register_ll_back:
			backActivity();
			break;

		case R.id.register_ib_code:
			if (phone.equals("")) {
				disPlay("手机号不能为空");
			} else if (!OfenMethod.isPhone(phone)) {
				disPlay("手机号格式不正确");
			} else {
				sendSMSVerifyCode();
				buildTimer0();
				ibCode.setText(cdTimes + "秒");
				ibCode.setBackgroundResource(R.drawable.regist_bg_codeing);
				// The button stays unclickable until the countdown posts arg2 == 2.
				ibCode.setClickable(false);
			}
			break;
		case R.id.register_bt_register:
			if (phone.equals("")) {
				disPlay("手机号不能为空");
			} else if (!OfenMethod.isPhone(phone)) {
				disPlay("手机号格式不正确");
			} else if (code1.equals("")) {
				disPlay("验证码不能为空");
			} else {
				postRegister(phone);
			}
			break;
		case R.id.register_bt_login:
			backActivity();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POST_REGISTER:
				// The worker sends an empty string when the request threw, so parsing or the null
				// errorCode below falls into the catch, which shows a generic failure.
				String returnStr = msg.obj.toString();

				try {
					HashMap<String, Object> dataMap;
					dataMap = JsonTool.parseJson(returnStr);
					String errorCode = (String) dataMap.get("ErrorCode");
					String ErrorDescription = (String) dataMap.get("ErrorDescription");
					if (errorCode.equals("0")) {// 找回成功
						// The phone number is saved as USER_NAME only after the server answers
						// "0".
						sp.edit().putString("USER_NAME", phone).commit();
						disPlay("密码已经发送到你的手机");
						backActivity();
					} else if (errorCode.equals("-1")) {// 找回失败

						disPlay(ErrorDescription);

					} else if (errorCode.equals("-2")) {
						disPlay(ErrorDescription);
					} else if (errorCode.equals("-3")) {
						disPlay(ErrorDescription);
					} else {
						disPlay(ErrorDescription);
					}
				} catch (Exception e) {
					e.printStackTrace();
					disPlay("找回密码失败！");
				}

				// The progress dialog is dismissed after every outcome, including the exception
				// path.
				FindPassword.this.dissProgressDialog();
				break;
			case SEND_SMS:
				String returnStr2 = msg.obj.toString();

				try {
					HashMap<String, Object> dataMap2;
					dataMap2 = JsonTool.parseJson(returnStr2);
					String errorCode = (String) dataMap2.get("ErrorCode");
					String ErrorDescription = (String) dataMap2.get("ErrorDescription");
					if (errorCode.equals("0")) {
						// On success the server's Result is kept in code2.
						code2 = (String) dataMap2.get("Result");
					} else {
						if (ErrorDescription != null && ErrorDescription.length() > 0) {
							disPlay(ErrorDescription);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					disPlay("获取验证码失败！");
				}

				FindPassword.this.dissProgressDialog();
				break;
			case POST_TYPE:
				String returnStr3 = msg.obj.toString();
				try {
					HashMap<String, Object> dataMap;
					dataMap = JsonTool.parseJson(returnStr3);
					// String.valueOf turns a missing key into the text "null" instead of throwing.
					String errorCode = String.valueOf(dataMap.get("ErrorCode"));
					String ErrorDescription = String.valueOf(dataMap.get("ErrorDescription"));
					Sndata = (ArrayList<HashMap<String, Object>>) dataMap.get("Result");
					if (errorCode.equals("0")) {
					} else {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case COUNT_SMS_TIME:
				// arg2 == 1 means the countdown is still running; any other value restores the
				// button.
				if (msg.arg2 == 1) {
					ibCode.setText(cdTimes + "秒");
				} else {
					ibCode.setText("获取验证码");
					ibCode.setClickable(true);
					ibCode.setBackgroundResource(R.drawable.regist_bg_code);
				}
				break;

			default:
				break;
			}
		}
	};

	// 发送短信
	private void sendSMSVerifyCode() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String validPeriod = "90";
				String urlPath = BasicString.ptUrl + "SendSMSVerifyCode";
				String returnStr = "";
				// The phone is inserted without quotes, as a JSON number; it has already passed
				// OfenMethod.isPhone.
				String sql = "{\"mobilePhoneNumber\":" + phone + ",\"validPeriod\":" + validPeriod + "}";

				InputStream is;
				try {
					is = NetTool.getInputStreamByPost(urlPath, sql, "UTF-8", FindPassword.this);
					byte[] data = NetTool.readStream(is);
					returnStr = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A message is posted even after a failure, so the handler always receives a
				// reply, possibly "".
				Message msg = handler.obtainMessage();
				msg.what = SEND_SMS;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	// 提交找回密码
	private void postRegister(final String phone) {
		// The dialog is shown on the main thread before the worker starts; the POST_REGISTER
		// branch dismisses it.
		FindPassword.this.showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String urlPath = BasicString.ptUrl + "FetchPasswordBySMS";
				String returnStr = "";
				// 验证码为用户输入，转义后再拼入JSON
				String safeCode = code1.replace("\\", "\\\\").replace("\"", "\\\"");
				// The phone fills both userName and mobilePhoneNumber.
				String sql = "{\"mobileVerifyCode\":\"" + safeCode + "\",\"userName\":\"" + phone
						+ "\",\"mobilePhoneNumber\":\"" + phone + "\"}";

				InputStream is;
				try {
					is = NetTool.getInputStreamByPost(urlPath, sql, "UTF-8", FindPassword.this);
					byte[] data = NetTool.readStream(is);
					returnStr = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				msg.what = POST_REGISTER;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}
	// 计时器任务

	private void buildTask0() {
		// Cancels any earlier task so a repeated tap does not leave two tasks decrementing
		// cdTimes.
		if (task0 != null) {
			task0.cancel();
			task0 = null;
		}
		task0 = new TimerTask() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = COUNT_SMS_TIME;
				// Each tick while cdTimes is not zero posts arg2 = 1 and then decrements. The tick
				// that finds 0 cancels the timer, posts arg2 = 2 and returns without decrementing,
				// so the count never goes below zero.
				if (cdTimes != 0) {
					msg.arg2 = 1;
					msg.sendToTarget();
				} else if (cdTimes == 0) {
					if (timer0 != null) {
						timer0.cancel();
						timer0 = null;
					}
					msg.arg2 = 2;
					msg.sendToTarget();
					return;
				}
				cdTimes -= 1;
			}
		};
	}

	private void buildTimer0() {
		// The count is reset before the task is built, so a restart always counts from 90.
		cdTimes = 90;
		synchronized (this) {
			try {
				buildTask0();
				if (timer0 != null) {
					timer0.cancel();
					timer0 = null;
				}
				// A daemon timer, so it does not keep the process alive.
				timer0 = new Timer(true);
				// The first tick comes one second after the tap and repeats every second.
				timer0.schedule(task0, 1000, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is read once into a local because the timer task may set timer0 to null
		// concurrently.
		Timer timer = timer0;
		if (timer != null) {
			timer.cancel();
		}
	}
}
