/*
 * Builds an unlocalized message: "Process '" plus the name, the fixed timeout text, then the given
 * message.
 */
package com.wm.estd.rosettaNet;

public class ProcessTimeOutException extends RosettaNetException {

	public ProcessTimeOutException(
		String nameOfTheProcess,
		String message) {
		super(
			"Process '"
				+ nameOfTheProcess
				+ "' timmed out. "
				+ message);
	}

}
