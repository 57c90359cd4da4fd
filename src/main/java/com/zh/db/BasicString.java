package com.zh.db;

/**
 * 服务器地址
 */
public class BasicString {
	/** 车载门户服务器 */
	public static String baseUrl = "http://127.0.0.1:8080/";
	/** 用户平台服务 */
	public static String ptUrl = baseUrl + "platform/";
	/** 本机IP */
	public static String url = "";
}
