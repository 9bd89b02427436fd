/*
 * Transport exception whose text is the localized message ESRN.000000.000043 filled with the given
 * protocol name.
 */
package com.wm.estd.rosettaNet.networkTransport;

import com.wm.estd.rosettaNet.RosettaNetModule;

public class ProtocalRestrictionCannotSendResponseException extends NetworkTransportException {      
	
	public ProtocalRestrictionCannotSendResponseException(
	 String protocalName ) {        
	  
	  super( RosettaNetModule
	  .localize("ESRN.000000.000043", protocalName
	  ));
	  	
	}

}
