/*
 * Reports an unknown attachment through ESRN.000000.000089; string concatenation turns a null
 * attachment into "null".
 */
package com.wm.estd.rosettaNet;

public class UnknownAttachmentTypeException extends RosettaNetException {
  public UnknownAttachmentTypeException(Object attch) {
    super(RosettaNetModule.localize("ESRN.000000.000089",attch+""));
  }
}
