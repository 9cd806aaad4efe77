package com.brinetec.android.plugin.location;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * <p>
 * ClassName: PluginConfig.java<br>
 * Package: com.brinetec.android.plugin.location<br>
 * 插件配置，读取同包下的 plugin.properties
 * </p>
 */
final class PluginConfig {
	private static Properties config;

	/**
	 * 读取配置项
	 * 
	 * @param key 配置名
	 * @return 配置值，没有时为 null
	 */
	static synchronized String getConfig(String key) {
		if (config == null) {
			config = new Properties();
			try (InputStream in = PluginConfig.class.getResourceAsStream("plugin.properties")) {
				config.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return config.getProperty(key);
	}

	static String getCookieUrl() {
		return getConfig("CookieUrl");
	}

	static String getPrefsName() {
		return getConfig("PrefsName");
	}

	/**
	 * 编码为可放入 Cookie 的值（UTF-8 URL 编码）
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
