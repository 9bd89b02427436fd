// Stand-in for the host server's debug level (com.wm.util.Debug), read from the watt.debug.level property.
package com.wm.util;

public class Debug {

	public static int getLevel() {
		return Integer.getInteger("watt.debug.level", 4);
	}
}
