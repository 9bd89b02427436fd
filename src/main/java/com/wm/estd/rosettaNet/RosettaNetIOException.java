/*
 * IO variant of RosettaNetException. Each constructor forwards its arguments unchanged to the
 * matching superclass constructor, so messages are built exactly as there.
 */
package com.wm.estd.rosettaNet;

public class RosettaNetIOException extends RosettaNetException {

	public RosettaNetIOException(String message, String solution) {
		
		super(message, solution);
		
	}

	public RosettaNetIOException(String message, Throwable cause,
			String solution) {
		
		super(message, cause, solution);
		
	}

	public RosettaNetIOException(String solution) {
		
		super(solution);
		
	}

	public RosettaNetIOException(Throwable cause, String solution) {
		
		super(cause, solution);
		
	}

	public RosettaNetIOException(Throwable e) {
		
		super(e);
		
	}
	
}
