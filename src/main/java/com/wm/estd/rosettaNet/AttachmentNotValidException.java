/*
 * Builds a localized message from key ESRN.000000.000030 with content id, type and disposition, or
 * from ESRN.000000.000092.
 */
package com.wm.estd.rosettaNet;

public class AttachmentNotValidException extends RosettaNetException {

	public AttachmentNotValidException(String contentID, String cntentType, String contentDisposition) {
		super(RosettaNetModule.localize("ESRN.000000.000030",contentID,cntentType,contentDisposition));
	}

	public AttachmentNotValidException() {
		super(RosettaNetModule.localize("ESRN.000000.000092"));
	}

}
