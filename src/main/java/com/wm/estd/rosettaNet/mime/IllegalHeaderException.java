/*
 * Parse-exception subtype with no fields of its own; each of its four constructors forwards its
 * arguments unchanged to RosettaNetMessageParseException.
 */
package com.wm.estd.rosettaNet.mime;

public class IllegalHeaderException extends RosettaNetMessageParseException {

	public IllegalHeaderException(String message, String solution) {
		super(message, solution);
	}

	public IllegalHeaderException(String message, Throwable cause, String solution) {
		super(message, cause, solution);
	}

	/**
	 * Only solution text, no message.
	 */
	public IllegalHeaderException(String solution) {
		super(solution);
	}

	public IllegalHeaderException(Throwable cause, String solution) {
		super(cause, solution);
	}

}
