package com.wm.estd.rosettaNet;

/**
 * 
 * RosettaNetInternalException is a superclass of all unchecked exceptions
 * in RosettaNet.
 *
 */
public class RosettaNetInternalException extends RuntimeException {

	/**
	 * generated serial UID
	 */
	private static final long serialVersionUID = 1748456447842863998L;

	/**
	 * Creates the exception with no message and no cause.
	 */
	public RosettaNetInternalException(){
		
	}
	
	/**
	 * These constructors pass their arguments straight through to RuntimeException, so the
	 * exception stays unchecked.
	 */
	public RosettaNetInternalException(String message, Throwable cause){
		
		super(message,cause);
		
	}
	
	public RosettaNetInternalException(String message){
		
		super(message);
		
	}
	
	public RosettaNetInternalException(Throwable cause){
		
		super(cause);
		
	}
	
}
