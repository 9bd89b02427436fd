/*
 * RosettaNetException whose localized message is built from just the identifier type name it was
 * given.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class UnknownGlobalBusinessIdentifierTypeException extends RosettaNetException {

	public UnknownGlobalBusinessIdentifierTypeException(String globalBusinessIdentifierTypeName) {
		super(RosettaNetModule.localize("ESRN.000000.000018", globalBusinessIdentifierTypeName));
	}
}
