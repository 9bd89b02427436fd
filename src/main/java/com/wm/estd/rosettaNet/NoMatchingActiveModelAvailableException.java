/*
 * Localizes one of three message keys, depending on whether doc type and model id, doc type only,
 * or nothing is known.
 */
package com.wm.estd.rosettaNet;

public class NoMatchingActiveModelAvailableException extends RosettaNetException {

	public NoMatchingActiveModelAvailableException(
		String bizDocType,
		String modelId) {
		super(
			RosettaNetModule.localize(
				"ESRN.000000.000035",
				bizDocType,
				modelId));
	}
	
	public NoMatchingActiveModelAvailableException(
			String bizDocType) {
		super(
			RosettaNetModule.localize(
				"ESRN.000000.000098",
				bizDocType));
	}
	
	public NoMatchingActiveModelAvailableException(
			) {
		super(
			RosettaNetModule.localize(
				"ESRN.000000.000099"
				));
	}

}
