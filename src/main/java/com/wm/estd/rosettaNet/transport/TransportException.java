package com.wm.estd.rosettaNet.transport;

import com.wm.estd.rosettaNet.RosettaNetException;

/**
 * Exception to encapsulate transport specific errors. 
 * This exception must be transformed into <code>RosettaNetException</code> by the transport implementation.
 * 
 *
 */

public
class TransportException extends RosettaNetException {

   /**
    * msg is the readable text; code is passed to RosettaNetException alongside it.
    */
   public TransportException(String msg, String code) {
	  super(msg, code);
   }

   public TransportException(String msg, Throwable cause, String code) {
	  super(msg, cause, code);
   }

   /**
    * Only a code is given here; the message text is left to the superclass.
    */
   public TransportException(String code) {
	  super(code);
   }

   public TransportException(Throwable cause, String code) {
	  super(cause, code);
   }

   /**
    * Constructor.
    */
   public TransportException(Throwable throwable) {
	  // Wraps a cause without supplying a code.
	  super(throwable);
   }

}
