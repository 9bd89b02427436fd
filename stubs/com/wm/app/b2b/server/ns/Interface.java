// Stand-in for the host server's namespace folder (com.wm.app.b2b.server.ns.Interface).
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;

public class Interface extends NSInterface {

	public Interface(NSName name, NSPackage pkg) {
		super(name, pkg);
	}
}
