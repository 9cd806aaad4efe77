package com.brinetec.android.plugin.util;

import android.content.Context;

/**
 * <p>
 * ClassName: PreferenceUtil.java<br>
 * Package: com.brinetec.android.plugin.util<br>
 * SharedPreferences 工具
 * </p>
 */
public final class PreferenceUtil {
	private PreferenceUtil() {
	}

	/**
	 * 保存字符串
	 */
	public static void putString(Context context, String prefsName, String key, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
