/*
 * Exception for transport failures. Its constructors pass the message, cause and solution text
 * straight to RosettaNetException, and send wraps the last failed try's RosettaNetException in it.
 */
package com.wm.estd.rosettaNet.networkTransport;

import com.wm.estd.rosettaNet.RosettaNetException;

public class NetworkTransportException extends RosettaNetException {      
  public NetworkTransportException(String message, String solution) {        
  super(message, solution);
      }
  public NetworkTransportException(String message, Throwable cause, String solution) {        
  super(message, cause, solution);      
  }
  public NetworkTransportException(String solution) {        
  super(solution);      
  }
  public NetworkTransportException(Throwable cause, String solution) {        
  super(cause, solution);
      }    
  public NetworkTransportException(Throwable e) {        
  super(e);
      }  
}
