// Stand-in for the host server's unknown-service error (com.wm.app.b2b.server.UnknownServiceException).
package com.wm.app.b2b.server;

public class UnknownServiceException extends Exception {

	public UnknownServiceException(String serviceName) {
		super("Unknown service: " + serviceName);
	}
}
