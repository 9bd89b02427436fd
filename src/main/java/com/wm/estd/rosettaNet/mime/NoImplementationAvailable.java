/*
 * Thrown by operations that lack a default implementation; its message text is fixed.
 */
package com.wm.estd.rosettaNet.mime;

import com.wm.estd.rosettaNet.RosettaNetException;

public class NoImplementationAvailable extends RosettaNetException {

	public NoImplementationAvailable() {
		super("No Default implementation available");

	}
}
