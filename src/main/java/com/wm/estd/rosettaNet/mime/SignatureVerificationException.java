/*
 * Thrown by RNSmimeBody.unSign when verification fails; its only message is the localized
 * ESRN.000000.000049 text.
 */
package com.wm.estd.rosettaNet.mime;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class SignatureVerificationException extends RosettaNetException {
	public SignatureVerificationException(){
		super(RosettaNetModule.localize("ESRN.000000.000049"));
	}
	
}
