/*
 * A RosettaNetException whose message is the module's localized text for one fixed key, with no
 * arguments.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class NoPreferedProtocalDefinedException extends RosettaNetException {

	public NoPreferedProtocalDefinedException() {
		super( RosettaNetModule.localize( "ESRN.000000.000032" ) );
	}

}
