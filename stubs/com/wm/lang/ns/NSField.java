// Stand-in for the host server's record field (com.wm.lang.ns.NSField).
package com.wm.lang.ns;

public class NSField {

	private final String name;

	public NSField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
