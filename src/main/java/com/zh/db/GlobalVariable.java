package com.zh.db;

import java.util.HashMap;

/**
 * 全局变量
 */
public class GlobalVariable {
	/** 当前选中的影片 */
	public static HashMap<String, Object> gvFilmInform = new HashMap<String, Object>();
	/** 屏幕宽度 */
	public static int gvSWidth = 720;
	/** 聊天室Token */
	public static String glToken = "";
}
