/*
 * Prepares request parameters, in one of two modes chosen by the caller. When no signature is
 * needed, ConfigMap only adds uid to the caller's map. Otherwise it strips the signing fields and
 * adds an echostr timestamp. It then builds a key-sorted string from the non-empty values, appends
 * the key and hashes it with getHash2. Finally it rebuilds a fresh map that carries sign, type,
 * appid, uid and echostr with URL-decoded values. Uid is shared static state that each ConfigMap
 * call overwrites.
 */
package com.zh.often;

import android.annotation.SuppressLint;

import com.zh.journey.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 获取前台Map数据
 * </p>
 * <p>
 * Description: 获取前台Map数据并转换
 * </p>
 * <p>
 * 使用方法:
 * EasyToolForMap.ConfigMap(MapData, [是否需要授权], [OPENID]);
 * </p>
 * 
 */
@SuppressLint("DefaultLocale")
public class EasyToolForMap extends BaseActivity {
	static final String _appId = "YOUR_APP_ID";
	static final String _appKey = "YOUR_APP_KEY";// 密钥
	/**
	 * Overwritten by every ConfigMap call, so it always holds the uid from the most recent call.
	 */
	public static String Uid = "";// openid
	
	@Override
	protected void initView() {
		
	}
	
	/**
	 * Both branches mutate the caller's map: the no-signature branch may add uid, and the signing
	 * branch removes four keys and adds echostr.
	 */
	public static HashMap<String, String> ConfigMap(HashMap<String, String> map, boolean needPwd, String newUid)
			throws UnsupportedEncodingException {
		String mapResult;
		Uid = newUid;
		if (!needPwd) { // 不需要验证秘钥时 在参数中加入 uid
			if (!map.containsKey("uid")) {
				map.put("uid", Uid);
			}
			// The same instance the caller passed in is returned, not a copy.
			return map;
		}
		// 删除 appid,sign,type,uid数据
		map.remove("appid");
		map.remove("sign");
		map.remove("type");
		map.remove("uid");

		// 加入回音毫秒
		String echo = GetEchoStr();
		// echostr is part of the signed data and also appears twice in mapResult; both copies
		// carry the same value, so the later put in the rebuild loop leaves it unchanged.
		map.put("echostr", echo);

		StringBuilder build = new StringBuilder();

		// 拼接map中的数据
		for (Map.Entry<String, String> m : map.entrySet()) {
			// HashMap iteration order is unspecified, but that is harmless here because this
			// string is split back into a map.
			build.append(build.length() == 0 ? m.getKey() + "=" + Format(m.getValue()) : "&" + m.getKey() + "=" + Format(m.getValue()));
		}
		mapResult = build.toString();

		// 清空StringBuilder
		build = new StringBuilder();

		// 进行ASC排序
		List<String> as = new ArrayList<String>(map.keySet());
		// Sorts case-insensitively, and the keys are lowercased when appended. For {barid=100} the
		// signed string becomes "barid=100&echostr=<millis>&key=<appKey>".
		Collections.sort(as, new Comparator<String>() {
			public int compare(final String key1, final String key2) {
				return key1.toLowerCase().compareTo(key2.toLowerCase());
			}
		});
		for (String k : as) {
			String v = map.get(k);
			// Empty values are left out of the signed string but stay in mapResult, so they still
			// reach the returned map with value "".
			if (v.length() != 0)
				build.append(build.length() == 0 ? k.toLowerCase() + "=" + Format(v)
						: "&" + k.toLowerCase() + "=" + Format(v));
		}

		// 拼接秘钥
		build.append("&key=" + _appKey);
		String result = build.toString();

		// MD5加密
		String sign = getHash2(result, "md5");

		// 拼接最后加入数据
		mapResult += "&sign=" + sign + "&type=md5" + "&appid=" + _appId + "&uid=" + Format(Uid) + "&echostr=" + echo;

		// 分割字符串
		String[] ab = mapResult.split("&");

		// 重新配置Map
		HashMap<String, String> map1 = new HashMap<String, String>();
		for (String string : ab) {
			// Values were encoded by Format, so an '=' or '&' inside a value arrives as %3d or %26
			// and does not break this split.
			String abc[] = string.split("=");
			if (abc.length == 1) {
				// A pair with nothing after '=' yields one element, stored as an empty value.
				map1.put(abc[0], "");
			} else {
				// Decoding restores the raw value, so the returned map holds unencoded values even
				// though the signature covered encoded ones.
				map1.put(abc[0], URLDecoder.decode(abc[1], "utf-8"));
			}
		}

		return map1;
	}

	// 加入回音（时间戳）
	static String GetEchoStr() {
		// Milliseconds since the epoch as a decimal string, for example "1700000000000".
		return Long.toString(System.currentTimeMillis());
	}

	// 编码
	public static String Format(String v) throws UnsupportedEncodingException {
		return UrlEncode(v);
	}

	// URLEncode编码
	public static String UrlEncode(String str) {
		try {
			StringBuffer urlOkStr = new StringBuffer();
			// Encodes one character at a time. An unchanged character is appended as is, while an
			// escaped one is lowercased: "/" becomes "%2F" and then "%2f", and a space becomes
			// "+".
			for (int i = 0; i < str.length(); i++) {
				String tmpStr = str.substring(i, i + 1);

				String tmpStrVal = tmpStr;

				tmpStr = URLEncoder.encode(tmpStr, "utf-8");

				if (tmpStrVal.equals(tmpStr)) {
					urlOkStr.append(tmpStr);
				} else {
					urlOkStr.append(tmpStr.toLowerCase());
				}
			}
			return urlOkStr.toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On an encoding failure the input is returned unencoded.
			return str;
		}
	}

	// 获取MD5加密
	public static String getHash2(String password, String algorithm) {
		StringBuilder hexString = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			md.update(password.getBytes());

			for (byte b : md.digest())
				hexString.append(String.format("%02X", b));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the algorithm name is unknown, so callers get null.
		return null;
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		System.out.println("asdf");
		System.out.println(System.currentTimeMillis());
		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, String> map1;
		map.put("barid", "100");
		map1 = ConfigMap(map, true, Uid);
		System.out.println(map1);
	}

}
