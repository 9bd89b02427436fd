/*
 * Localizes message key ESRN.000000.000046, filling in the given extra information.
 */
package com.wm.estd.rosettaNet;

public class PIPNotFoundException extends RosettaNetException {

	public PIPNotFoundException(String additionalInfo) {
		super(RosettaNetModule.localize("ESRN.000000.000046",additionalInfo));
	}

}
