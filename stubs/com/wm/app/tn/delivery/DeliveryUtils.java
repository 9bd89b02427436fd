// Stand-in for the partner server's delivery set-up (com.wm.app.tn.delivery.DeliveryUtils): no client keys are kept, so HTTPS uses the JVM's own SSL settings.
package com.wm.app.tn.delivery;

public class DeliveryUtils {

	public static void setSslKeyAndChain(String receiverInternalId) throws DeliveryException {
	}
}
