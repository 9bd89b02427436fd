// Stand-in for the host server's cluster settings (com.wm.app.b2b.server.cluster.ClusterManager): a single server, cluster-aware only when watt.server.cluster.aware is true.
package com.wm.app.b2b.server.cluster;

public class ClusterManager {

	public static boolean isClusterAware() {
		return Boolean.getBoolean("watt.server.cluster.aware");
	}

	public static String getCacheNameForCluster(String cacheName) {
		return System.getProperty("watt.server.cluster.name", "cluster") + "." + cacheName;
	}
}
