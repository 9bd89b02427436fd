// Stand-in for the host server's cache (com.webmethods.sc.caching.IWmCache).
package com.webmethods.sc.caching;

import java.util.Collection;

public interface IWmCache {

	Object get(Object key);

	void put(Object key, Object value);

	Collection getKeys();
}
