// Stand-in for the host server's namespace name (com.wm.lang.ns.NSName): "a.b:svc" or a folder "a.b".
package com.wm.lang.ns;

public class NSName {

	private final String fullName;

	private NSName(String fullName) {
		this.fullName = fullName;
	}

	public static NSName create(String name) {
		return new NSName(name.trim());
	}

	public String getFullName() {
		return fullName;
	}

	/** The folder part: "a.b" of "a.b:svc", and the parent folder of a folder. */
	public String getInterfaceName() {
		int colon = fullName.indexOf(':');
		int dot = fullName.lastIndexOf('.');
		return colon >= 0 ? fullName.substring(0, colon) : dot >= 0 ? fullName.substring(0, dot) : "";
	}

	public String getNodeName() {
		return fullName.substring(Math.max(fullName.indexOf(':'), fullName.lastIndexOf('.')) + 1);
	}

	public String toString() {
		return fullName;
	}
}
