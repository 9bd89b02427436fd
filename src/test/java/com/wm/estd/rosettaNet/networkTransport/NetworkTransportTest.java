package com.wm.estd.rosettaNet.networkTransport;

import static org.junit.Assert.assertEquals;

import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import org.junit.Test;

import wm.estd.rosettaNet.Pipelines;

public class NetworkTransportTest {

	private static TradingPartnerAgreement tpa(String preferredProtocol) throws Exception {
		IData receiver = Pipelines.of("internalId", "seller",
				"Corporate", Pipelines.of("PreferredProtocol", preferredProtocol, "DeliveryMaxRetries", "2"),
				"Delivery", new IData[] {
						Pipelines.of("Protocol", "HTTP", "Host", "primary.example", "PrimaryAddr", "true"),
						Pipelines.of("Protocol", "HTTP", "Host", "secondary.example", "PrimaryAddr", "false"),
						Pipelines.of("Protocol", "HTTPS", "Host", "secure.example"),
						Pipelines.of("Protocol", "SMTP", "Email", "orders@seller.example") });
		IData sender = Pipelines.of("internalId", "buyer", "Corporate", Pipelines.of("PreferredProtocol", "Primary E-mail"),
				"Delivery", new IData[] { Pipelines.of("Protocol", "SMTP", "Email", "orders@buyer.example") });
		ProfileStore.add(receiver);
		ProfileStore.add(sender);
		return (TradingPartnerAgreement) VirtualObjectFactory.readObject(
				Pipelines.of("TPA", Pipelines.of("Receiver", receiver, "Sender", sender)), "TPA",
				TradingPartnerAgreement.class);
	}

	@Test
	public void theReceiversPreferredDeliveryPicksTheTransport() throws Exception {
		String[][] cases = { { "Primary HTTP", "HttpNetworkTransport", "primary.example" },
				{ "Secondary HTTP", "HttpNetworkTransport", "secondary.example" },
				{ "Primary HTTPS", "HttpsNetworkTransport", "secure.example" },
				{ "Primary E-mail", "SMTPNetworkTransport", null } };
		for (String[] expected : cases) {
			NetworkTransport transport = NetworkTransport.getNetworkTransport(tpa(expected[0]));
			assertEquals(expected[0], expected[1], transport.getClass().getSimpleName());
			assertEquals(expected[0], expected[2], transport.getDelivery().getHost());
			assertEquals(2, transport.getMaxRetries());
			if (transport instanceof SMTPNetworkTransport) {
				// mail goes out from the sender's address
				assertEquals("orders@buyer.example", ((SMTPNetworkTransport) transport).getSender().getEmail());
			}
		}
	}
}
