/*
 * Checked base exception for RosettaNet. Its constructors either append the solution text directly
 * to the message with no separator between them, or wrap a cause.
 */
package com.wm.estd.rosettaNet;

/**
 * 
 * RosettaNetException is a superclass of all exceptions in RosettaNet
 *
 */
public class RosettaNetException extends Exception {

	private static final long serialVersionUID = 0L;
	
	public RosettaNetException(String solution){
	
		super(solution);

	}
	
	public RosettaNetException(String message, Throwable cause,String solution){
	
		super(message + solution, cause);

	}
	
	public RosettaNetException(String message,String solution){
		
		super(message+solution);
		
	}
	
	public RosettaNetException(Throwable cause,String solution){
		
		super(cause);
		
	}
	
	public RosettaNetException(Throwable e){
		
		super(e);
		
	}
	
}
