/*
 * Exercises the local HTTP back-end on port 8080 directly, without the app. It checks a film
 * search, then the SMS-code registration flow, login and a user-info lookup. The shared BackEnd
 * must be started first, and the calls run in order because each step depends on state left by the
 * one before it.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONObject;
import org.junit.Test;

public class BackEndTest {
	/**
	 * The password is sent as this fixed 40-character hex string, exactly as given.
	 */
	static final String PHONE = "13911112222", PW = "7c4a8d09ca3762af61e59520943dc26494f8941b";

	/**
	 * Turning on output and writing the body makes HttpURLConnection send a POST. The whole reply
	 * is read byte by byte and parsed as one UTF-8 JSON object. A non-2xx reply makes
	 * getInputStream throw, which fails the test.
	 */
	static JSONObject post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			// Reads until read() returns -1 at end of stream.
			for (int b; (b = in.read()) >= 0;) data.write(b);
		}
		return new JSONObject(data.toString("UTF-8"));
	}

	static String register(String code) throws Exception {
		return post("platform/RegisterIndividualUserByMobilePhone", "{\"smsVerifyCode\":\"" + code + "\",\"userName\":\"" + PHONE
				+ "\",\"password\":\"" + PW + "\",\"nickName\":\"" + PHONE + "\",\"mobilePhoneNumber\":\"" + PHONE
				+ "\",\"userType\":\"1\"}").getString("ErrorCode");
	}

	@Test
	public void filmsCodesAccounts() throws Exception {
		BackEnd b = BackEnd.start();
		// start() must hand back the same running instance on a second call.
		assertSame(b, BackEnd.start());
		JSONObject films = post("modules/Video/Action/VideoAction.php",
				"method=GetVideoList&keyword=%E9%95%BF%E6%B1%9F&videoTypeID=-1&currentPage=-1&countInPage=10");
		assertEquals(0, films.getInt("ErrorCode"));
		assertEquals("长江之旅", films.getJSONArray("Result").getJSONObject(0).getString("Name"));
		assertEquals(1, films.getJSONArray("Result").length());

		// The phone is sent as a bare JSON number. The reply's Result holds the code, which must
		// also appear in the SMS the back-end recorded.
		String code = post("platform/SendSMSVerifyCode", "{\"mobilePhoneNumber\":" + PHONE + ",\"validPeriod\":90}")
				.getString("Result");
		assertTrue(b.lastSms(PHONE).contains(code));
		// Picks a code guaranteed to differ from the real one: "111111" if the real code is
		// "000000", otherwise "000000".
		assertNotEquals("0", register(code.equals("000000") ? "111111" : "000000"));
		assertEquals("0", register(code));
		// Registering the same phone again must be refused with "-3".
		assertEquals("-3", register(code));

		JSONObject login = post("platform/Login", "{\"userName\":\"" + PHONE + "\",\"password\":\"" + PW + "\"}");
		assertEquals("0", login.getString("ErrorCode"));
		String token = login.getJSONObject("Result").getString("Token");
		assertNotEquals("0", post("platform/Login", "{\"userName\":\"" + PHONE + "\",\"password\":\"x\"}").getString("ErrorCode"));
		JSONObject info = post("platform/QueryUserInfo", "{\"token\":\"" + token + "\",\"userName\":\"" + PHONE + "\"}");
		assertEquals(PHONE, info.getJSONObject("Result").getString("MobilePhoneNumber"));
	}
}
