/*
 * Runs a phone-number registration screen. onClick reads the input fields, checks them, and then
 * either asks for an SMS verification code or submits the registration. Each request runs on a
 * background thread that POSTs a hand-built JSON body through NetTool and passes the raw reply to
 * handler in a Message whose what field picks the branch. handler parses the reply with JsonTool.
 * After a successful registration it saves the token and credentials to the "userInfo"
 * preferences, fills ChatRoomMessage's static fields and returns result 1. After a code request, a
 * daemon Timer counts down a 90-second lock on the code button and reports each tick through
 * handler.
 */
package com.zh.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zh.im.model.ChatRoomMessage;
import com.zh.journey.BaseActivity;
import com.zh.often.JsonTool;
import com.zh.often.OfenMethod;
import com.zh.often.OftenMethod;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText etSurePassWord, etPassWord, etPhone, etCode,etNickName;
	private Button ibCode, btSure, btLogn;
	private TextView tvAgreement;
	private LinearLayout llBack;
	private SharedPreferences sp;

	/**
	 * These values route Messages in handler; each background task sets one as msg.what before
	 * sending.
	 */
	private final int POST_REGISTER = 1;
	private final int SEND_SMS = 2;
	private final int POST_TYPE = 3;
	private final int COUNT_SMS_TIME = 4;

	private ArrayAdapter<String> adapter;

	String phone, password, passWord2, code1, code2;
	String nickname;
	String Draw;
	private Timer timer0;
	/**
	 * Sent as userType in the registration body.
	 */
	String id = "2";
	/** 用户名这里设置手机号 一个手机号码就是一个用户名 */
	String userName;

	String usertype;
	ArrayList<HashMap<String, Object>> Sndata = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void initView() {

		// A private preferences file; a successful registration writes the token and credentials
		// here.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		setContentView(R.layout.register);

		// 实例化控件
		etSurePassWord = (EditText) findViewById(R.id.register_et_sure_password);
		etPassWord = (EditText) findViewById(R.id.register_et_password);
		etPhone = (EditText) findViewById(R.id.register_et_phone);
		etCode = (EditText) findViewById(R.id.register_et_code);
		btSure = (Button) findViewById(R.id.register_bt_register);
		btSure.setOnClickListener(this);
		ibCode = (Button) findViewById(R.id.register_ib_code);
		ibCode.setOnClickListener(this);
		llBack = (LinearLayout) findViewById(R.id.register_ll_back);
		llBack.setOnClickListener(this);
		btLogn = (Button) findViewById(R.id.register_bt_login);
		btLogn.setOnClickListener(this);
		
		etNickName = (EditText)findViewById(R.id.register_et_nickname);

		etPassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	};

	/** 捕捉返回事件按钮 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		boolean result;
		// A repeat count of 0 limits this to the first press, so holding back does not run finish
		// again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.in_from_left2, R.anim.out_to_right2);
			result = true;
		} else {
			// 如果不是back键正常响应
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// 获取控件中的数据
		phone = etPhone.getText().toString();
		password = etPassWord.getText().toString(); 
		passWord2 = etSurePassWord.getText().toString();
		code1 = etCode.getText().toString().toLowerCase();
		 nickname = etNickName.getText().toString();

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
				// cdTimes is reset to 90 inside buildTimer0, so the label starts at 90 seconds.
				// The button stays unclickable until a COUNT_SMS_TIME message with arg2 2 arrives.
				sendSMSVerifyCode();
				buildTimer0();
				ibCode.setText(cdTimes + "秒");
				ibCode.setBackgroundResource(R.drawable.regist_bg_codeing);
				ibCode.setClickable(false);
			}

			break;
		case R.id.register_bt_register:
			// The checks run in order and only the first failure is shown. The password must be 6
			// to 16 characters: 5 is rejected, 16 is accepted, 17 is rejected.
			if (phone.equals("")) {
				disPlay("手机号不能为空");
			} else if (!OfenMethod.isPhone(phone)) {
				disPlay("手机号格式不正确");
			} else if (password.equals("")) {
				disPlay("密码不能为空");
			} 
			 else if (password.length() < 6) {
					disPlay("密码最少6位");

			}else if (password.length() >16) {
					disPlay("密码最长16位");

			}
			else if (!password.equals(passWord2)) {
				disPlay("两次输入的密码不一致");
			}
			else if (code1.equals("")) {
				disPlay("验证码不能为空");
			} else {

				// Only the SHA1 of the password is sent. The body built in postRegister uses phone
				// for both userName and mobilePhoneNumber.
				postRegister(userName, OftenMethod.SHA1(password), phone, nickname);
			}

			break;

		case R.id.register_bt_login:
			backActivity();
			break;
		}
	}

	/** 获取验证码 */
	private void sendSMSVerifyCode() {
		new Thread(new Runnable() {
			public void run() {

				// Matches the 90 seconds that cdTimes counts down from.
				String validPeriod = "90";
				String urlPath = BasicString.ptUrl + "SendSMSVerifyCode";
				String returnStr = "";
				// phone is inserted without quotes, so it goes out as a JSON number. It has
				// already passed OfenMethod.isPhone.
				String sql = "{\"mobilePhoneNumber\":" + phone + ",\"validPeriod\":" + validPeriod + "}";
				try {
					InputStream is = NetTool.getInputStreamByPost(urlPath, sql, "UTF-8", RegisterActivity.this);
					byte[] data = NetTool.readStream(is);
					returnStr = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after an exception, so handler always gets a reply, an
				// empty string when the request failed.
				Message msg = handler.obtainMessage();
				msg.what = SEND_SMS;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	/** 注册 */
	private void postRegister(String userName, String password, String phone, String nickName) {
		// handler's POST_REGISTER branch dismisses this dialog after parsing, whether or not
		// registration succeeded.
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {

				String urlPath = BasicString.ptUrl + "RegisterIndividualUserByMobilePhone";
				String returnStr = "";
				// 验证码为用户输入，转义后再拼入JSON
				String safeCode = code1.replace("\\", "\\\\").replace("\"", "\\\"");
				String sql = "{\"smsVerifyCode\":\"" + safeCode + "\",\"userName\":\"" + phone + "\"" + ",\"password\":\""
						+ password + "\",\"nickName\":\"" + nickName + "\",\"mobilePhoneNumber\":\"" + phone
						+ "\",\"userType\":\"" + id + "\"}";
				try {
					InputStream is = NetTool.getInputStreamByPost(urlPath, sql, "UTF-8", RegisterActivity.this);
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

	/**
	 * The Handler is built when the activity is constructed on the main thread, so handleMessage
	 * runs there and can update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case POST_REGISTER:
				String returnStr = msg.obj.toString();

				try {
					HashMap<String, Object> dataMap = JsonTool.parseJson(returnStr);
					String errorCode = (String) dataMap.get("ErrorCode");
					String ErrorDescription = (String) dataMap.get("ErrorDescription");
					// If ErrorCode is missing, equals throws; the catch below then shows the
					// failure message.
					if (errorCode.equals("0")) {
						HashMap<String, Object> dataMapResult = (HashMap<String, Object>) dataMap.get("Result");
						String token = String.valueOf(dataMapResult.get("Token"));
						userName = String.valueOf(dataMapResult.get("UserName"));
						// Each commit writes synchronously. The password saved is the plain text
						// from the field, not the SHA1 that was sent.
						sp.edit().putString("TOKEN", token).commit();
						sp.edit().putString("USER_NAME", userName).commit();
						sp.edit().putString("USER_PW", etPassWord.getText().toString()).commit();
						sp.edit().putString("SAVE_USER_NAME", userName).commit();
						sp.edit().putString("SAVE_USER_PW", etPassWord.getText().toString()).commit();

						// These are static fields, so other classes can read the chat room details
						// once registration succeeds.
						ChatRoomMessage.ChatRoomDescription = String.valueOf(dataMapResult
								.get("ChatRoomDescription"));
						ChatRoomMessage.ChatRoomIdentity = String.valueOf(dataMapResult.get("ChatRoomIdentity"));
						ChatRoomMessage.ChatRoomName = String.valueOf(dataMapResult.get("ChatRoomName"));
						ChatRoomMessage.ChatRoomPassword = String.valueOf(dataMapResult.get("ChatRoomPassword"));
						ChatRoomMessage.ChatRoomService = String.valueOf(dataMapResult.get("ChatRoomService"));
						ChatRoomMessage.ChatRoomTopic = String.valueOf(dataMapResult.get("ChatRoomTopic"));
						disPlay("注册成功");
						Intent intent = getIntent();
						// Result code 1, returned with the launching intent, tells the caller that
						// registration succeeded.
						setResult(1, intent);
						backActivity();

					} else {
						// Every non-zero error code shows the server's ErrorDescription in the
						// same way.
						if (errorCode.equals("-1")) {
							disPlay(ErrorDescription);

						} else if (errorCode.equals("-2")) {
							disPlay(ErrorDescription);

						} else if (errorCode.equals("-3")) {
							disPlay(ErrorDescription);

						} else {
							disPlay(ErrorDescription);

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					disPlay("注册失败！");
				}
				dissProgressDialog();
				break;
			case SEND_SMS:
				returnStr = msg.obj.toString();
				try {
					HashMap<String, Object> dataMap = JsonTool.parseJson(returnStr);
					String errorCode = (String) dataMap.get("ErrorCode");
					String ErrorDescription = (String) dataMap.get("ErrorDescription");
					if (errorCode.equals("0")) {
						// code2 keeps the server's Result for the code request.
						code2 = (String) dataMap.get("Result");

					} else {
						// A failed code request shows nothing if the server sent no description.
						if (ErrorDescription != null && ErrorDescription.length() > 0) {
							disPlay(ErrorDescription);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					disPlay("获取验证码失败！");
				}
				dissProgressDialog();
				break;
			case POST_TYPE:
				returnStr = msg.obj.toString();
				try {
					HashMap<String, Object> dataMap = JsonTool.parseJson(returnStr);
					String errorCode = String.valueOf(dataMap.get("ErrorCode"));
					String ErrorDescription = String.valueOf(dataMap.get("ErrorDescription"));
					// Sndata is replaced whether or not errorCode is "0".
					Sndata = (ArrayList<HashMap<String, Object>>) dataMap.get("Result");
					if (errorCode.equals("0")) {

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case COUNT_SMS_TIME:
				// arg2 1 means the countdown is still running. Any other value means it has ended,
				// so the label is reset and the button is enabled again.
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
		};
	};

	/**
	 * The timer thread and the main thread both use task0 and cdTimes.
	 */
	private TimerTask task0 = null;
	private int cdTimes = 90;

	private void buildTask0() {
		// Cancelling the previous task stops two countdowns from running at once.
		if (task0 != null) {
			task0.cancel();
			task0 = null;
		}
		task0 = new TimerTask() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = COUNT_SMS_TIME;
				// The message carries no count; handler reads cdTimes itself. Starting from 90,
				// the first 90 ticks send arg2 1 and decrement to 0. The 91st tick, about 91
				// seconds in, cancels the timer and sends arg2 2.
				if (cdTimes != 0) {
					msg.arg2 = 1;
					msg.sendToTarget();
				} else if (cdTimes == 0) {

					// timer0 is set to null here, so onDestroy does not cancel the timer a second
					// time.
					if (timer0 != null) {

						timer0.cancel();
						timer0 = null;
					}
					msg.arg2 = 2;
					msg.sendToTarget();
					return;
				}

				cdTimes--;

			}
		};
	}

	private void buildTimer0() {
		// The reset comes before the task is built, so each new countdown starts at 90.
		cdTimes = 90;
		synchronized (RegisterActivity.this) {
			try {
				// 建立任务
				buildTask0();
				if (timer0 != null) {
					timer0.cancel();
					timer0 = null;
				}
				// true makes the timer thread a daemon. The first run comes after 1000 ms and then
				// repeats every 1000 ms.
				timer0 = new Timer(true);// 建立定时器
				timer0.schedule(task0,
						1000, 1000);
				// 每隔1秒cdTimes减1
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A local copy is used because the timer thread can set timer0 to null between the check
		// and the cancel.
		Timer timer = timer0;
		if (timer != null) {
			timer.cancel();
		}
	}
}
