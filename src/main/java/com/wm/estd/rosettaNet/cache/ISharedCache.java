package com.wm.estd.rosettaNet.cache;

import java.util.Collection;

/**
 * All cache implementations should implement this
 */
public interface ISharedCache{

	/**
	 * Implementations return null for a missing key.
	 */
	public Object get(Object key);
	public void put(Object key, Object value);
	/**
	 * May return null; callers check before iterating.
	 */
	public Collection getKeys();
}
