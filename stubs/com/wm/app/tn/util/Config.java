// Stand-in for the partner server's settings (com.wm.app.tn.util.Config): the large-document threshold in bytes from tn.BigDocThreshold, -1 (never) by default.
package com.wm.app.tn.util;

public class Config {

	public static int getLargeDocThreshold() {
		return Integer.getInteger("tn.BigDocThreshold", -1);
	}
}
