// Stand-in for the host server's coded debug log (com.wm.util.Debug2): writes to standard error.
package com.wm.util;

public class Debug2 {

	public static void log(int facility, int code, String arg1, String arg2) {
		if (Debug.getLevel() >= 6) {
			System.err.println("[" + facility + "." + code + "] " + arg1 + " " + arg2);
		}
	}
}
