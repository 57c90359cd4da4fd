/*
 * Performs blocking HTTP POSTs and reads the replies into byte arrays. getInputStreamByPost and
 * the package-private post share one path. post fails at once when NetWorkUtils reports no
 * network, writes the encoded body and returns the response stream. Callers hand that stream to
 * readStream, which reads it to the end and closes it.
 */
package com.zh.db;

import android.content.Context;

import com.zh.often.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class NetTool {

	/** 提交JSON文本，返回响应流 */
	public static InputStream getInputStreamByPost(String url, String body, String encoding, Context context)
			throws Exception {
		return post(url, body, encoding, "application/json; charset=" + encoding, context);
	}

	static InputStream post(String url, String body, String encoding, String contentType, Context context)
			throws Exception {
		if (!NetWorkUtils.checkEnable(context)) {
			throw new Exception("网络不可用");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 10 s and each read up to 20 s; a timeout reaches the caller as
		// an exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream os = conn.getOutputStream();
		os.write(body.getBytes(encoding));
		os.close();
		// For HTTP error statuses (400 and above) getInputStream throws IOException, so callers
		// get a failure rather than the error body.
		return conn.getInputStream();
	}

	/** 读取全部数据 */
	public static byte[] readStream(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}
}
