/*
 * Reads typed values from a string map, using a fallback when a key is missing.
 */
package jk.utils;

import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class MyUtil {

	// "true"或"1"为真,没有为假
	public static boolean getBool(Map<String, String> m, String key) {
		String v = m.get(key);
		// Any other value, such as "TRUE" or "yes", counts as false.
		return "true".equals(v) || "1".equals(v);
	}

	// 没有或不是数字时为def
	public static int getInt(Map<String, String> m, String key, int def) {
		return NumberUtils.toInt(m.get(key), def);
	}
}
