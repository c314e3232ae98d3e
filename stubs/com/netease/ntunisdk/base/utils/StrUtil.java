/*
 * Stand-in for NetEase UniSDK's StrUtil: parseIntFromStr("343钻石") gives (343, "钻石"); a text without a leading
 * number gives (null, text).
 */
package com.netease.ntunisdk.base.utils;

import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {
	private static final Pattern LEADING_INT = Pattern.compile("^(\\d+)(.*)$", Pattern.DOTALL);

	public static Pair<Integer, String> parseIntFromStr(String str) {
		Matcher m = LEADING_INT.matcher(str == null ? "" : str);
		if (m.matches()) {
			return new Pair<Integer, String>(Integer.valueOf(m.group(1)), m.group(2));
		}
		return new Pair<Integer, String>(null, str);
	}
}
