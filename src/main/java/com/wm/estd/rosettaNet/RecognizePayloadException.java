/*
 * Passes the caller's message straight to RosettaNetException and sets a fixed serialization id.
 */
package com.wm.estd.rosettaNet;

public class RecognizePayloadException extends RosettaNetException {

	private static final long serialVersionUID = 5240008142541110893L;

	public RecognizePayloadException(String message) {
		super(message);
	}
}
