/*
 * RosettaNetException whose localized message is built from a business identifier type name and an
 * external ID.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class UnknownGlobalBusinessIdentifierException extends RosettaNetException {

	public UnknownGlobalBusinessIdentifierException(String globalBusinessIdentifierTypeName, String externalId) {
		super(RosettaNetModule.localize("ESRN.000000.000097", globalBusinessIdentifierTypeName, externalId));
	}
}
