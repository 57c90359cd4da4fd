/*
 * Turns JSON object text into plain Java collections. parseJson parses the text, then toMap and
 * toValue recurse: nested objects become HashMaps, arrays become ArrayLists and JSON null becomes
 * null. Numbers and booleans become their string form.
 */
package com.zh.often;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON解析：对象转HashMap，数组转ArrayList，其余值转String
 */
public class JsonTool {

	public static HashMap<String, Object> parseJson(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(obj.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// For example 0 becomes "0" and true becomes "true", so callers compare codes as strings,
		// as LoginActivity does with ErrorCode.
		return value == JSONObject.NULL ? null : String.valueOf(value);
	}
}
