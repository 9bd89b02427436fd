/*
 * Reports an undetected RNIF transport using message ESRN.000000.000021, which takes no arguments.
 */
package com.wm.estd.rosettaNet;

public class TransportNotFoundException extends RosettaNetException{
  public TransportNotFoundException() {
    super(RosettaNetModule.localize("ESRN.000000.000021"));
  }	
}
