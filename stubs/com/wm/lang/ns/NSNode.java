// Stand-in for the host server's namespace node (com.wm.lang.ns.NSNode).
package com.wm.lang.ns;

public class NSNode {

	public static final int INTERFACE = 1;

	private final NSName name;
	private final NSPackage pkg;
	private final int type;

	protected NSNode(NSName name, NSPackage pkg, int type) {
		this.name = name;
		this.pkg = pkg;
		this.type = type;
	}

	public NSName getNSName() {
		return name;
	}

	public int getNodeType() {
		return type;
	}

	public NSPackage getPackage() {
		return pkg;
	}
}
