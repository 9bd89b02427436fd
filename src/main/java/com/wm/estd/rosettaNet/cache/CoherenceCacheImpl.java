/*
 * Backs the shared cache contract with a webMethods cache store. The constructor picks a
 * replicated store when the server is cluster aware and a local store otherwise. After that, get,
 * put and getKeys forward straight to the chosen store.
 */
package com.wm.estd.rosettaNet.cache;

import com.webmethods.sc.caching.IWmCache;
import com.webmethods.sc.caching.WmCacheFactory;
import com.wm.app.b2b.server.cluster.ClusterManager;
import com.wm.estd.common.log.EstdLog;

import java.util.Collection;

/**
 * This is the Cache Coherence Cache implementation
 *
 */
public class CoherenceCacheImpl implements ISharedCache{

	private IWmCache cache = null;
	
	public CoherenceCacheImpl(){
		if(ClusterManager.isClusterAware()){
			EstdLog.log("Going to create Replicated Cache", 8, "RosettaNet");
			// The cluster name is derived from the same base name that the local branch uses
			// directly, so both branches address the session cache under that base name.
			String clusterCacheName =ClusterManager.getCacheNameForCluster("RNModelSessionCache");
			cache = WmCacheFactory.createReplicatedCache("WmRosettaNet Module", clusterCacheName);
			EstdLog.log("Created Replicated Cache with name:"+clusterCacheName,8,"RosettaNet");
		}else{
			EstdLog.log("Going to create LOCAL Cache", 8, "RosettaNet");
			cache = WmCacheFactory.createLocalCache("WmRosettaNet Module", "RNModelSessionCache");
			EstdLog.log("Created Local Cache with name:RNModelSessionCache",8,"RosettaNet");
		}
	}
	
	@Override
	public Object get(Object key) {
		return cache.get(key);
	}

	@Override
	public void put(Object key, Object value) {
		cache.put(key, value);
	}

	@Override
	public Collection getKeys() {
		return cache.getKeys();
	}

}
