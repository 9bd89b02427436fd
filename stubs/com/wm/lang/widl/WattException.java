// Stand-in for the host server's query error (com.wm.lang.widl.WattException).
package com.wm.lang.widl;

public class WattException extends Exception {

	public WattException(String message) {
		super(message);
	}
}
