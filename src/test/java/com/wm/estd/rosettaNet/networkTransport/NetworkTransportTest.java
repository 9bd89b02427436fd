/*
 * Checks NetworkTransport against agreements read from partner profiles. The tests cover which
 * transport class and delivery a preferred protocol selects, and that bytes given to sendResponse
 * reach an HTTP client unchanged. They also check that an SMTP client keeps the content set first
 * ahead of an added attachment. The profile tests store both profiles in ProfileStore before the
 * agreement is read, and the wire tests use free local ports.
 */
package com.wm.estd.rosettaNet.networkTransport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.mail.internet.MimeMultipart;

import org.junit.Test;

import wm.estd.rosettaNet.PartnerServer;
import wm.estd.rosettaNet.Pipelines;

public class NetworkTransportTest {

	/**
	 * Builds a receiver with four deliveries and a sender with a single SMTP delivery, stores both
	 * profiles and reads them as a TradingPartnerAgreement under the key "TPA". The receiver has
	 * two HTTP deliveries that differ only in PrimaryAddr, one HTTPS delivery and one SMTP
	 * delivery. Between calls only the receiver's PreferredProtocol changes; its
	 * DeliveryMaxRetries of "2" is the retry count each transport must report.
	 */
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
		// Each row holds a preferred protocol, the expected transport class and the expected host.
		// The e-mail delivery has no Host, so its host is expected to be null. "Secondary HTTP"
		// must pick the HTTP delivery whose PrimaryAddr is false.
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

	@Test
	public void aSynchronousResponseGoesBackByteForByte() throws Exception {
		// The bytes mix values above 0x7F, a zero byte and CR LF, so any text decoding or
		// line-ending change along the way would show up as a mismatch.
		byte[] body = { '-', '-', (byte) 0xC3, 0x28, (byte) 0xFF, 0, '\r', '\n' };
		// The service builds a 200 response around the byte stream and sends it through
		// HttpNetworkTransport from inside the same invocation that serves the HTTP request.
		Service.register("test.sync:answer", p -> {
			RosettaNetResponse answer = new RosettaNetResponse();
			answer.setResponseCode("200");
			answer.setInputStream(new ByteArrayInputStream(body));
			new HttpNetworkTransport().sendResponse(answer);
		});
		// Starts the package through Pipelines' static block before the server begins listening.
		Pipelines.of();
		int port = PartnerServer.freePort();
		Server.listen(port);
		// The path /invoke/test.sync/answer reaches the service registered as test.sync:answer,
		// and the body is read back as raw bytes with no charset applied.
		HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port
				+ "/invoke/test.sync/answer")).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertArrayEquals(body, response.body());
	}

	@Test
	public void aMailKeepsTheBodySetBeforeItsAttachments() throws Exception {
		int port = PartnerServer.freePort();
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try {
			// Points SmtpClient at the local GreenMail port. The property is cleared and the mail
			// server stopped in finally, so later tests do not send to a dead port.
			System.setProperty("mail.smtp.port", String.valueOf(port));
			SmtpClient client = new SmtpClient("127.0.0.1");
			client.setFrom("orders@buyer.example");
			client.setTo(new String[] { "orders@seller.example" });
			client.setContent("the order", "text/plain");
			client.addBodyPart("the terms", "terms.txt");
			client.send();
			// The received message is multipart: part 0 must be the content set first and part 1
			// the attachment added after it.
			MimeMultipart parts = (MimeMultipart) mail.getReceivedMessages()[0].getContent();
			assertEquals(2, parts.getCount());
			assertEquals("the order", parts.getBodyPart(0).getContent());
			assertEquals("the terms", parts.getBodyPart(1).getContent());
		} finally {
			System.clearProperty("mail.smtp.port");
			mail.stop();
		}
	}
}
