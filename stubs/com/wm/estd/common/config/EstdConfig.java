// Stand-in for the shared standards library's settings (com.wm.estd.common.config.EstdConfig): packages/<package>/config/<module>.properties, else the caller's default.
package com.wm.estd.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class EstdConfig {

	private static final Map<String, Properties> CONFIGS = new ConcurrentHashMap<String, Properties>();

	/** Registers the module's settings file; a module without one keeps the defaults. */
	public static void addEstdConfig(String module, String packageName) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("packages/" + packageName + "/config/" + module + ".properties")) {
			settings.load(in);
		} catch (java.io.FileNotFoundException e) {
			// no settings file: defaults apply
		}
		CONFIGS.put(module, settings);
	}

	public static String getValue(String module, String key, String def) {
		Properties settings = CONFIGS.get(module);
		return settings == null ? def : settings.getProperty(key, def);
	}

	public static boolean getBooleanValue(String module, String key, boolean def) {
		return Boolean.parseBoolean(getValue(module, key, String.valueOf(def)));
	}

	public static long getLongValue(String module, String key, long def) {
		return Long.parseLong(getValue(module, key, String.valueOf(def)).trim());
	}
}
