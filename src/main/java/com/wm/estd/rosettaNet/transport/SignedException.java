package com.wm.estd.rosettaNet.transport;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

/**
 * Exception raised by a transport implementation when a signed message is encountered 
 * where one was not expected.
 * 
 *
 */
public
class SignedException extends RosettaNetException {
   
   /**
    * Constructs an exception.
    * 
    */
   public SignedException() {
      // The message text comes only from this localized resource key; nothing about the specific
      // message is added.
      super(RosettaNetModule.localize("ESRN.000000.000059"));
   }

   /**
    * Constructs an exception.
    * 
    */
   public SignedException(String agentMessage) {
      // This form uses a different localized key from the no-argument constructor.
      super(RosettaNetModule.localize("ESRN.000000.000078"));
   }

}
