// Stand-in for the host server's namespace service (com.wm.lang.ns.NSService).
package com.wm.lang.ns;

public class NSService extends NSNode {

	public static final int SERVICE = 2;

	public NSService(NSName name, NSPackage pkg) {
		super(name, pkg, SERVICE);
	}
}
