/*
 * Localizes message key ESRN.000000.000029 with the caller's situation text as its argument.
 */
package com.wm.estd.rosettaNet;

public class PayloadCannotBeNullException extends RosettaNetException {

	public PayloadCannotBeNullException(String situaltion) {
		super(RosettaNetModule.localize("ESRN.000000.000029",situaltion));
	}
}
