// Stand-in for the host server's e-mail error (com.wm.net.email.EmailException): the bundle's message for the key.
package com.wm.net.email;

import java.util.ResourceBundle;

public class EmailException extends Exception {

	public EmailException(Class bundle, String key, String prefix) {
		this(bundle, key, prefix, "");
	}

	public EmailException(Class bundle, String key, String prefix, String arg) {
		super(prefix + ResourceBundle.getBundle(bundle.getName()).getString(key).replace("{0}", String.valueOf(arg)));
	}
}
