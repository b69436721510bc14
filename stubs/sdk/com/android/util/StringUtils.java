// Replaces the app's old com.android.util.StringUtils: the one text check the code calls.
package com.android.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
}
