/*
 * Passes the validation service's error text as the only argument to message ESRN.000000.000079.
 */
package com.wm.estd.rosettaNet;

public class ValidationServiceException extends RosettaNetException {
  public ValidationServiceException(String errorMsgs) {
    super(RosettaNetModule.localize("ESRN.000000.000079",errorMsgs));
  }
}
