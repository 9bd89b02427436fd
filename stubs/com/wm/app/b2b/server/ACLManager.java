// Stand-in for the host server's access control (com.wm.app.b2b.server.ACLManager): records each service's access group.
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ACLManager {

	static final Map<String, String> GROUPS = new ConcurrentHashMap<String, String>();

	public static String getAclGroup(String serviceName) {
		return GROUPS.get(serviceName);
	}

	public static void setAclGroup(String serviceName, String aclGroup) {
		GROUPS.put(serviceName, aclGroup);
	}
}
