/*
 * Builds an unlocalized message such as "Process 'PRTHandler' has failed. " plus the given text.
 */
package com.wm.estd.rosettaNet;

public class ProcessFailedException extends RosettaNetException {

	public ProcessFailedException(
		String nameOfTheProcess,
		String message) {
		super(
			"Process '"
				+ nameOfTheProcess
				+ "' has failed. "
				+ message);
	}
}
