// Stand-in for the host server's service error (com.wm.app.b2b.server.ServiceException).
package com.wm.app.b2b.server;

public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
