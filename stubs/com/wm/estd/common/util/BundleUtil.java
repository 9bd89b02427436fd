// Stand-in for the shared standards library's message formatting (com.wm.estd.common.util.BundleUtil).
package com.wm.estd.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleUtil {

	/** "[key] text" with {n} replaced by params[n]; the key alone where the bundle lacks it. */
	public static String format(ResourceBundle bundle, String key, String[] params) {
		String text = "";
		try {
			if (bundle != null) {
				text = bundle.getString(key);
			}
		} catch (MissingResourceException e) {
			// the key alone
		}
		for (int i = 0; params != null && i < params.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return "[" + key + "] " + text;
	}
}
