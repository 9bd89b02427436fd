// Stand-in for the host server's service settings (com.wm.app.b2b.server.ServiceManager): the access group is kept with ACLManager's.
package com.wm.app.b2b.server;

public class ServiceManager {

	public static void setAclGroup(String serviceName, String aclGroup) {
		ACLManager.GROUPS.put(serviceName, aclGroup);
	}
}
