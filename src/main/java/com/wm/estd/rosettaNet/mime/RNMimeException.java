/*
 * Mime-handling exception built on RosettaNetException. Besides the usual message, cause and
 * solution forms, two boolean constructors take their message from RosettaNetModule localization.
 */
package com.wm.estd.rosettaNet.mime;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class RNMimeException extends RosettaNetException {

	public RNMimeException(String message, String solution) {
		super(message, solution);
	}

	public RNMimeException(String message, Throwable cause, String solution) {
		super(message, cause, solution);
	}

	public RNMimeException(String solution) {
		super(solution);
	}

	public RNMimeException(Throwable cause, String solution) {
		super(cause, solution);
	}

	/**
	 * RNMimeException
	 * 
	 * @param encryptPayload
	 */
	public RNMimeException(boolean encryptPayload) {
		// The message comes only from looking up a fixed key through RosettaNetModule.localize.
		super(RosettaNetModule.localize("ESRN.000000.000084"));
	}

	/**
	 * RNMimeException
	 * 
	 * @param encryptPayload
	 * @param encryptHeader
	 */
	public RNMimeException(boolean encryptPayload, boolean encryptHeader) {
		// Uses a different localization key from the one-flag constructor.
		super(RosettaNetModule.localize("ESRN.000000.000085"));
	}
}
