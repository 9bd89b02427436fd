// Stand-in for the host server's package (com.wm.lang.ns.NSPackage).
package com.wm.lang.ns;

public class NSPackage {

	private final String name;

	public NSPackage(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
