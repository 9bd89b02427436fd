// Stand-in for the host server's cache manager registry (com.wm.app.b2b.server.cache.CacheManagerUtil), over the real ehcache.
package com.wm.app.b2b.server.cache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.CacheManager;

public class CacheManagerUtil {

	private static final Map<String, CacheManager> MANAGERS = new ConcurrentHashMap<String, CacheManager>();

	public static boolean cacheManagerExists(String name) {
		return MANAGERS.containsKey(name);
	}

	public static CacheManager getCacheManager(String name) {
		return MANAGERS.get(name);
	}

	/** Starts the cache manager that the configuration file describes, under its name. */
	public static void saveConfiguration(File cfg, boolean overwrite) {
		CacheManager manager = CacheManager.newInstance(cfg.getPath());
		MANAGERS.put(manager.getName(), manager);
	}
}
