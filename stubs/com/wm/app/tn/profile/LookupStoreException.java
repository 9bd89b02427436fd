// Stand-in for the partner server's look-up error (com.wm.app.tn.profile.LookupStoreException).
package com.wm.app.tn.profile;

public class LookupStoreException extends Exception {

	public LookupStoreException(String message) {
		super(message);
	}
}
