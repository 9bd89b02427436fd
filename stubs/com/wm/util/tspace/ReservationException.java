// Stand-in for the host server's temporary-space error (com.wm.util.tspace.ReservationException).
package com.wm.util.tspace;

public class ReservationException extends Exception {

	public ReservationException(String message, Throwable cause) {
		super(message, cause);
	}
}
