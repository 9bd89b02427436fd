// Stand-in for the partner server's message text of an error (com.wm.app.tn.err.SystemLog2).
package com.wm.app.tn.err;

public class SystemLog2 {

	public static String getMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
