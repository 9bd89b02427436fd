/*
 * Reports a TPA without 'IS Schema' through message ESRN.000000.000041, filled with the TPA name.
 */
package com.wm.estd.rosettaNet;

public class TPASchemaValidationFiledNotAvailable extends RosettaNetException {
  public TPASchemaValidationFiledNotAvailable(String trpName) {
    super(RosettaNetModule.localize("ESRN.000000.000041",trpName));
  }
}
