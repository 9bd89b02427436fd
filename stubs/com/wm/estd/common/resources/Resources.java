// Stand-in for the shared standards library's bundle look-up (com.wm.estd.common.resources.Resources).
package com.wm.estd.common.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Resources {

	/** The bundle of a package, or null when it has none. */
	public static ResourceBundle getResourceBundle(String packageName) {
		try {
			return ResourceBundle.getBundle("com.wm.estd.common.resources." + packageName);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
