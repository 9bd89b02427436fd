// Stand-in for the partner server's delivery error (com.wm.app.tn.delivery.DeliveryException).
package com.wm.app.tn.delivery;

public class DeliveryException extends Exception {

	public DeliveryException(String message, Exception cause) {
		super(message, cause);
	}
}
