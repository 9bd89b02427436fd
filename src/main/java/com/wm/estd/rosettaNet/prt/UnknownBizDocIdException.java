package com.wm.estd.rosettaNet.prt;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

/**
 * Thrown by various PRT services when PRT does not recognize the Business Document ID
 */
public class UnknownBizDocIdException extends RosettaNetException {

	/**
	 * Create a localized <code>UnknownBizDocIdException</code>
	 */
	public UnknownBizDocIdException() {
		// Message text comes from the module's localized resources, looked up by key.
		super(RosettaNetModule.localize("ESRN.000000.000012"));
	}

	/**
	 * Create a localized <code>UnknownBizDocIdException</code>
	 */
	public UnknownBizDocIdException(String bizDocId) {
		// The document id is passed into the localized message.
		super(RosettaNetModule.localize("ESRN.000000.000013", bizDocId));
	}
}
