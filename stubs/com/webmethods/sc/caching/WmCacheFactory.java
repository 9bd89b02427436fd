// Stand-in for the host server's cache factory (com.webmethods.sc.caching.WmCacheFactory): in-memory maps by module and name; a single server replicates to no one.
package com.webmethods.sc.caching;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WmCacheFactory {

	private static final Map<String, IWmCache> CACHES = new ConcurrentHashMap<String, IWmCache>();

	public static IWmCache createLocalCache(String module, String cacheName) {
		return CACHES.computeIfAbsent(module + "/" + cacheName, k -> new MapCache());
	}

	public static IWmCache createReplicatedCache(String module, String cacheName) {
		return createLocalCache(module, cacheName);
	}

	private static class MapCache implements IWmCache {

		private final Map<Object, Object> map = new ConcurrentHashMap<Object, Object>();

		public Object get(Object key) {
			return map.get(key);
		}

		public void put(Object key, Object value) {
			map.put(key, value);
		}

		public Collection getKeys() {
			return map.keySet();
		}
	}
}
