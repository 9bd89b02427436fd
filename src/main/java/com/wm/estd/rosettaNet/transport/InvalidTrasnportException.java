package com.wm.estd.rosettaNet.transport;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

/**
 * Exception raised by a transport implementation when the transport of the message that 
 * is being sent does not match with the transport assigned to the conversation (process) 
 * chosen for the message.
 * 
 *
 */
public
class InvalidTrasnportException extends RosettaNetException {

   /**
    * Constructs an exception.
    * 
    */
   public InvalidTrasnportException(String trpToUse, String allowedTrp) {
      // The two names fill the localized message's placeholders in order: first the transport
      // used, then the one allowed for the process.
      super(RosettaNetModule.localize("ESRN.000000.000058", trpToUse, allowedTrp));
   }

}
