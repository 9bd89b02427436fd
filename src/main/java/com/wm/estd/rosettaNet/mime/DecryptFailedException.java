/*
 * Parse-exception subtype for decryption failures that adds no state: each of its four
 * constructors passes its arguments straight to RosettaNetMessageParseException.
 */
package com.wm.estd.rosettaNet.mime;

/**
 * Thrown when a RosettaNet message part could not be decrypted
 */
public class DecryptFailedException extends RosettaNetMessageParseException {
	private static final long serialVersionUID = -5809368145508491217L;

	public DecryptFailedException(String message, String solution) {
		super(message, solution);
	}

	public DecryptFailedException(
			String message,
			Throwable cause,
			String solution) {
		super(message, cause, solution);
	}

	/**
	 * Only the solution text is supplied here, with no message or cause.
	 */
	public DecryptFailedException(String solution) {
		super(solution);
	}

	public DecryptFailedException(Throwable cause, String solution) {
		super(cause, solution);
	}

}
