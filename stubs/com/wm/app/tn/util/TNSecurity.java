// Stand-in for the partner server's edition check (com.wm.app.tn.util.TNSecurity): this is no OEM edition.
package com.wm.app.tn.util;

public class TNSecurity {

	public static boolean isOEM() {
		return false;
	}
}
