/*
 * Thrown when QueueContainer has no default container. Its message is the localized
 * ESRN.000000.000024 text.
 */
package com.wm.estd.rosettaNet;

public class RosettaNetQueContainerNotFoundException extends
		RosettaNetException {
	
	public RosettaNetQueContainerNotFoundException(){
	
		super(RosettaNetModule.localize("ESRN.000000.000024"));
	
	}

}
