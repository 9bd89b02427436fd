/*
 * Parse-exception subtype that adds no state: each of its four constructors hands message, cause
 * and solution text straight to RosettaNetMessageParseException.
 */
package com.wm.estd.rosettaNet.mime;

public class IllegalContentTypeException extends RosettaNetMessageParseException {

	public IllegalContentTypeException(String message, String solution) {
		super(message, solution);
	}

	public IllegalContentTypeException(String message, Throwable cause, String solution) {
		super(message, cause, solution);
	}

	public IllegalContentTypeException(String solution) {
		super(solution);
	}

	/**
	 * Cause-only form, with no separate message.
	 */
	public IllegalContentTypeException(Throwable cause, String solution) {
		super(cause, solution);
	}

}
