/*
 * A RosettaNetException carrying the localized text for a fixed key, with the given
 * preferred-protocol string as its only argument.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class PerferedDeliveryDefinationNotFoundException extends RosettaNetException {

	public PerferedDeliveryDefinationNotFoundException( String preferedprotocol ) {
		super( RosettaNetModule.localize( "ESRN.000000.000033", preferedprotocol ) );
	}

}
