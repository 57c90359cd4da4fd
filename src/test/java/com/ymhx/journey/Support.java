package com.ymhx.journey;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackEnd;

import com.zh.often.OftenMethod;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared test steps: the running back-end, a logged-in user, waiting for worker threads. */
public class Support {

	public static BackEnd backEnd() {
		return BackEnd.start();
	}

	/** Creates the user on the back-end and stores its login as LoginActivity does. */
	public static String login(String phone, String password) {
		String token = backEnd().createUser(phone, OftenMethod.SHA1(password), "昵称" + phone.substring(7));
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("TOKEN", token)
				.putString("USER_NAME", phone).putString("USER_PW", password).commit();
		return token;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}
}
