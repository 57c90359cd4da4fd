/*
 * Sends form-encoded POST requests. sendPost joins the parameters as key=value pairs separated by
 * '&' and URL-encodes both parts in UTF-8. It then posts through NetTool.post and returns the
 * whole reply decoded as UTF-8.
 */
package com.zh.db;

import android.content.Context;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单方式提交
 */
public class HtttpPostMethod {

	public static String sendPost(String url, HashMap<String, String> params, Context context) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// URLEncoder turns a space into '+', so "a b" is sent as "a+b"; a null key or value
			// throws NullPointerException.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return new String(NetTool.readStream(NetTool.post(url, body.toString(), "UTF-8",
				"application/x-www-form-urlencoded", context)), "UTF-8");
	}
}
