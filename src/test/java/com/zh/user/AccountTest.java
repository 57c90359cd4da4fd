/*
 * Runs the account screens, register, login, find password, change password and logout, against
 * the back-end, checking the toasts, the stored preferences and the server state. walk() fills a
 * screen's fields from comma-separated rows, clicks a button and waits for the toast named in the
 * row's last field. Each test uses its own phone number, so the users created on the shared
 * back-end do not collide.
 */
package com.zh.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackEnd;

import com.ymhx.journey.R;
import com.ymhx.journey.Support;
import com.zh.db.BasicString;
import com.zh.db.NetTool;
import com.zh.often.JsonTool;

import java.util.HashMap;

import obderia.com.zh.main.MainPTActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static BackEnd be;

	@BeforeClass
	public static void start() {
		be = Support.backEnd();
	}

	static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	// Each row: the texts of the fields, then the toast expected after clicking the button.
	static void walk(Activity a, int button, int[] ids, String... rows) throws Exception {
		// The rows run in order on the same screen, so each click sees the fields the row just
		// set.
		for (String row : rows) {
			// The -1 limit keeps trailing empty fields. For example, ",,手机号不能为空" splits into "",
			// "" and the toast text.
			String[] f = row.split(",", -1);
			for (int i = 0; i < ids.length; i++)
				((EditText) a.findViewById(ids[i])).setText(f[i]);
			a.findViewById(button).performClick();
			Support.waitFor(() -> f[ids.length].equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	static LoginActivity login(String wh, String phone, String pw) throws Exception {
		LoginActivity a = open(LoginActivity.class, new Intent().putExtra("handleWh", wh));
		// A successful login must show its toast and then finish the login screen.
		walk(a, R.id.login_bt_login, new int[] { R.id.login_et_phone, R.id.login_et_password }, phone + "," + pw + ",登录成功");
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void registerWithTextedCodeThenGoesOnAsLogin() throws Exception {
		String p = "15750500001";
		// "chartRoom" is passed as the target, so the result coming back from registration is
		// handled by the login screen.
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("handleWh", "chartRoom"));
		login.findViewById(R.id.login_tv_register).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		RegisterActivity a = open(RegisterActivity.class, i);
		((EditText) a.findViewById(R.id.register_et_phone)).setText(p);
		Button code = (Button) a.findViewById(R.id.register_ib_code);
		code.performClick();
		// Clicking the code button starts a 90-second countdown on the button and switches its
		// background.
		assertEquals("90秒", code.getText().toString());
		assertEquals(R.drawable.regist_bg_codeing, shadowOf(code.getBackground()).getCreatedFromResId());
		Support.waitFor(() -> a.code2 != null);
		// The code the screen received must equal the six characters at indexes 6 to 11 of the SMS
		// the back-end sent.
		assertEquals(be.lastSms(p).substring(6, 12), a.code2);
		walk(a, R.id.register_bt_register,
				new int[] { R.id.register_et_password, R.id.register_et_sure_password, R.id.register_et_nickname,
						R.id.register_et_code },
				"secret1,secret2,小明,000000x,两次输入的密码不一致", "secret1,secret1,小明,000000x,验证码错误",
				"secret1,secret1,小明," + a.code2 + ",注册成功");
		// Registration returns result code 1 and stores the name and saved password. The nickname
		// is then checked on the server using the stored token.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(p, sp().getString("USER_NAME", ""));
		assertEquals("secret1", sp().getString("SAVE_USER_PW", ""));
		String body = "{\"userName\":\"" + p + "\",\"token\":\"" + sp().getString("TOKEN", "") + "\"}";
		HashMap<String, Object> m = JsonTool.parseJson(new String(NetTool.readStream(NetTool.getInputStreamByPost(
				BasicString.ptUrl + "QueryUserInfo", body, "UTF-8", a))));
		assertEquals("小明", ((HashMap<?, ?>) m.get("Result")).get("NickName"));
		// Handing result 1 back to the login screen must finish it.
		shadowOf(login).receiveResult(i, 1, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginPrefilledChecksInputAndOpensTarget() throws Exception {
		String p = "15750500002";
		be.createUser(p, com.zh.often.OftenMethod.SHA1("secret2"), "n");
		LoginActivity a = open(LoginActivity.class, new Intent());
		// The rows cover an empty phone, a short phone, an empty password, 5 characters (under 6),
		// 17 characters (over 16) and a wrong password, in that order.
		walk(a, R.id.login_bt_login, new int[] { R.id.login_et_phone, R.id.login_et_password }, ",,手机号不能为空",
				"1575050,,手机号格式不正确", p + ",,密码不能为空", p + ",12345,密码最少6位", p + ",12345678901234567,密码最长16位",
				p + ",wrongpw,用户名或密码错误");
		// Failed logins must leave no token behind.
		assertEquals("", sp().getString("TOKEN", ""));
		sp().edit().putString("SAVE_USER_NAME", p).putString("SAVE_USER_PW", "secret2").commit();
		a = open(LoginActivity.class, new Intent().putExtra("handleWh", "ModpasswordActivity"));
		// With no field ids, the row holds only the toast, so the button is clicked with the saved
		// name and password that the screen filled in.
		walk(a, R.id.login_bt_login, new int[0], "登录成功");
		assertEquals(ModpasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A successful login stores a 32-character token together with the user name and password.
		assertEquals(32, sp().getString("TOKEN", "").length());
		assertEquals(p, sp().getString("USER_NAME", ""));
		assertEquals("secret2", sp().getString("USER_PW", ""));
	}

	@Test
	public void findPasswordSendsNewPasswordThatLogsIn() throws Exception {
		String p = "15750500003";
		be.createUser(p, com.zh.often.OftenMethod.SHA1("secret3"), "n");
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_tv_find).performClick();
		ActivityController<FindPassword> c = Robolectric.buildActivity(FindPassword.class,
				shadowOf(login).getNextStartedActivity()).setup();
		FindPassword a = c.get();
		int[] ids = { R.id.register_et_phone, R.id.register_et_code };
		// FindPassword uses the register screen's field ids.
		walk(a, R.id.register_bt_register, ids, ",1,手机号不能为空", "123,1,手机号格式不正确", p + ",,验证码不能为空");
		a.findViewById(R.id.register_ib_code).performClick();
		Support.waitFor(() -> a.code2 != null);
		// A code containing a double quote is rejected as a wrong code. The real code is read from
		// the SMS at indexes 6 to 11.
		walk(a, R.id.register_bt_register, ids, p + ",1\"2,验证码错误",
				p + "," + be.lastSms(p).substring(6, 12) + ",密码已经发送到你的手机");
		// The latest SMS now carries the new password at indexes 6 to 13, and that password must
		// log in.
		login(null, p, be.lastSms(p).substring(6, 14));
		// Leaving during the countdown stops it: no tick (COUNT_SMS_TIME, 4) comes after.
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep outlasts one countdown second, so a timer still running would have posted its
		// tick by now.
		Thread.sleep(1100);
		assertFalse(a.handler.hasMessages(4));
	}

	@Test
	public void requestFailuresAreShown() throws Exception {
		String url = BasicString.ptUrl;
		Support.login("15750500006", "secret6");
		// Nothing listens on port 1, so each screen's request fails. The URL is restored in
		// finally.
		BasicString.ptUrl = "http://127.0.0.1:1/platform/";
		try {
			walk(open(RegisterActivity.class, new Intent()), R.id.register_bt_register, new int[] { R.id.register_et_phone,
					R.id.register_et_password, R.id.register_et_sure_password, R.id.register_et_code },
					"15750500007,secret7,secret7,123456,注册失败！");
			walk(open(FindPassword.class, new Intent()), R.id.register_bt_register,
					new int[] { R.id.register_et_phone, R.id.register_et_code }, "15750500006,123456,找回密码失败！");
			walk(open(ModpasswordActivity.class, new Intent()), R.id.nopass_bt_yes,
					new int[] { R.id.nopass_et_phone, R.id.nopass_et_old_pw, R.id.nopass_et_new_pw },
					"15750500006,secret6,newpass6,密码修改失败！");
		} finally {
			BasicString.ptUrl = url;
		}
	}

	@Test
	public void changePasswordChecksInputAndNewOneLogsIn() throws Exception {
		String p = "15750500004";
		Support.login(p, "secret4");
		ModpasswordActivity a = open(ModpasswordActivity.class, new Intent());
		// The rows cover an empty phone, a bad phone, a short old password, a long new password
		// and a wrong old password, and then end with a successful change.
		walk(a, R.id.nopass_bt_yes, new int[] { R.id.nopass_et_phone, R.id.nopass_et_old_pw, R.id.nopass_et_new_pw },
				",,,请输入手机号！", "123,,,手机号格式不正确", p + ",12345,,旧密码长度应为6~16位！",
				p + ",secret4,12345678901234567,新密码长度应为6~16位！", p + ",secret9,newpass4,原密码错误",
				p + ",secret4,newpass4,密码修改成功！");
		// The stored password follows the change, and the new password logs in.
		assertEquals("newpass4", sp().getString("USER_PW", ""));
		login(null, p, "newpass4");
	}

	@Test
	public void logoutFromHomeMenuClearsLoginAndOpensLogin() throws Exception {
		Support.login("15750500005", "secret5");
		MainPTActivity home = open(MainPTActivity.class, new Intent());
		home.findViewById(R.id.main_ib_setting).performClick();
		ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_pop_list);
		menu.performItemClick(null, 0, 0);
		// getString returns "x" for a missing key, so an empty result means all three entries are
		// present and set to empty strings.
		assertEquals("", sp().getString("TOKEN", "x") + sp().getString("USER_NAME", "x") + sp().getString("USER_PW", "x"));
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
