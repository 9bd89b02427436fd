/*
 * Reports an unsupported payload object type through message ESRN.000000.000055.
 */
package com.wm.estd.rosettaNet;

public class UnknownPayloadTypeException extends RosettaNetException {
  public UnknownPayloadTypeException(String type) {
    super(RosettaNetModule.localize("ESRN.000000.000055",type));
  }
}
