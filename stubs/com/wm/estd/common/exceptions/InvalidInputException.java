// Stand-in for the shared standards library's input error (com.wm.estd.common.exceptions.InvalidInputException).
package com.wm.estd.common.exceptions;

public class InvalidInputException extends RuntimeException {

	public InvalidInputException(String message) {
		super(message);
	}
}
