package com.wm.estd.rosettaNet.transport;

import com.wm.estd.rosettaNet.RosettaNetModule;

/**
 * Exception for unable to init the registered transport implementation.
 * 
 *
 */
public
class TransportInitializationFailedException extends TransportException {

   /**
    * Constructor.
    */
   public TransportInitializationFailedException(String error, String transportName) {
      // The underlying error text becomes the message, and the localized text naming the transport
      // is passed in the code position.
      super(error, RosettaNetModule.localize("ESRN.000000.000022", transportName));
   }

}
