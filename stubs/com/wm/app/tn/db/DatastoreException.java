// Stand-in for the partner server's store error (com.wm.app.tn.db.DatastoreException).
package com.wm.app.tn.db;

public class DatastoreException extends Exception {

	public DatastoreException(String message) {
		super(message);
	}
}
