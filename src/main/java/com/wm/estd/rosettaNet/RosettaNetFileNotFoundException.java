/*
 * Checked exception whose message is the localized ESRN.000000.000045 text, with the file name
 * substituted for {0}.
 */
package com.wm.estd.rosettaNet;

public class RosettaNetFileNotFoundException extends RosettaNetException {
	
	public RosettaNetFileNotFoundException(String fileName){
	
		super(RosettaNetModule.localize("ESRN.000000.000045",fileName));
	
	}

}
