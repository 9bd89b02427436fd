// Stand-in for the host server's coder exception (com.wm.util.coder.InvalidDatatypeException).
package com.wm.util.coder;

import java.io.IOException;

public class InvalidDatatypeException extends IOException {

	public InvalidDatatypeException(String message) {
		super(message);
	}
}
