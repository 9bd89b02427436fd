/*
 * Localizes message key ESRN.000000.000034 with the given failure type.
 */
package com.wm.estd.rosettaNet;

public class DataIntegrityException extends RosettaNetException {

	public DataIntegrityException(String failureType) {
		super(RosettaNetModule.localize("ESRN.000000.000034",failureType));
	}
}
