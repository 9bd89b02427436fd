// Stand-in for the host server's namespace (com.wm.lang.ns.Namespace): nodes by full name.
package com.wm.lang.ns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Namespace {

	protected final Map<String, NSNode> nodes = new ConcurrentHashMap<String, NSNode>();

	public NSNode getNode(NSName name) {
		return nodes.get(name.getFullName());
	}
}
