/*
 * Small string helpers: copying text to the system clipboard, formatting a download count into a
 * short label with Chinese units, and joining a map into a brace-wrapped key:value string. Each
 * method is static and works only on its arguments, with no shared state.
 */
package com.rallerel.imgo.activity.utils;

import android.content.ClipboardManager;
import android.content.Context;

import java.util.Map;
import java.util.Set;

public class GHStringUtils {
	
	/**
	 * 用戶剪切板進行複製
	 * 
	 * @param content
	 * @param mContext
	 */
	public static void copy(String content, Context mContext) {
		ClipboardManager cmb = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);
	}

	/**
	 * 下载统计
	 * 
	 * @param num 下载量
	 * @return
	 */
	public static String getdownloadNum(long num) {
		String str = "";
		if (num <= 1000) {
			str = "" + num;
		} else if (num > 1000 && num < 10000) {
			int whole = (int) (num / 1000);
			int fraction = (int) ((num - whole * 1000) / 100);
			str = num + "";
		} else if (num >= 10000 && num <= 100000000) {// 万位以上
			int whole = (int) (num / 10000);
			// Truncates, not rounds, to one decimal: 19999 has whole 1 and fraction 9, giving
			// "1.9万".
			int fraction = (int) ((num - whole * 10000) / 1000);
			str = whole + "." + fraction + "万";
		} else if (num > 100000000) {
			int whole = (int) (num / 100000000);
			str = ">" + whole + "亿";
		}
		return str;
	}
	
	/**
	 * Keys and values are written raw, with no quotes or escaping, in the map's iteration order: a
	 * map {a=1, b=2} can give "{a:1,b:2}", and an empty map gives "{}".
	 */
	public static String toJson(Map<String, String> jsonMap) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		Set<String> keys = jsonMap.keySet();
		for (String key : keys) {
			sb.append(key + ":" + jsonMap.get(key) + ",");
		}
		// drop the trailing comma
		if (!keys.isEmpty()) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("}");
		return sb.toString();
	}
}
