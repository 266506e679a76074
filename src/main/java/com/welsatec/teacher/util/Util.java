/*
 * Static helpers for JSON request text, null-safe string checks, current-time formatting and PNG
 * encoding.
 */
package com.welsatec.teacher.util;

import android.graphics.Bitmap;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 工具类
 */
public class Util {

	/**
	 * 请求参数转为JSON文本，失败时返回空串
	 */
	public static String setRequest(Map<String, Object> map) {
		try {
			// Uses a new Jackson mapper on each call; a map of name to 1 becomes {"name":1}.
			return new ObjectMapper().writeValueAsString(map);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 字符串为null或""
	 */
	public static boolean isStringEmpty(String str) {
		// Whitespace-only text such as " " counts as non-empty.
		return str == null || str.length() == 0;
	}

	/**
	 * null转为""
	 */
	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 按格式取当前时间
	 */
	public static String getDate(String pattern) {
		// Formats with the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Bitmap转为PNG字节
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
