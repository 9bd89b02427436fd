/*
 * Tests the transport handlers end to end between this server and partner servers that
 * Partners.start launches once for the class. A test takes the agreement from getTPAInfo with tpa
 * and builds the order pipeline with order, which sets the XML and the conversation id under
 * parameters/id. It then invokes a handler and waits until a server archives the document. The
 * archive names checked carry the PO part of the conversation id, so each test uses its own PO
 * number to keep its files apart from the others on the same servers.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.BizDocStore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wire between two servers: this one and a partner started by the test, A the buyer
 * (111111111) and B the seller (222222222).
 */
public class transportHandlersTest {

	/**
	 * The same minimal 3A4 order is reused by most tests; the conversation id, not this body,
	 * tells their archives apart.
	 */
	private static final String ORDER = "<Pip3A4PurchaseOrderRequest><thisDocumentIdentifier><ProprietaryDocumentIdentifier>PO-1"
			+ "</ProprietaryDocumentIdentifier></thisDocumentIdentifier></Pip3A4PurchaseOrderRequest>";

	private static PartnerServer serverA;
	private static PartnerServer serverB;

	@BeforeClass
	public static void partners() throws Exception {
		Partners.start();
		serverA = Partners.serverA;
		serverB = Partners.serverB;
	}

	/** The agreement from the sender's view, as the process gets it. */
	static IData tpa(String sender, String receiver) throws Exception {
		// The TPA comes back null when no agreement runs from sender to receiver for this document
		// type.
		return (IData) ValuesEmulator.get(Pipelines.invoke("wm.estd.rosettaNet.profile:getTPAInfo", "senderID", sender,
				"receiverID", receiver, "docTypeName", "Pip3A4PurchaseOrderRequest"), "TPA");
	}

	static IData order(String conversationId, Object... more) throws Exception {
		// The extra arguments are key and value pairs; xmlString and parameters are put
		// afterwards, so they replace the same keys given in more.
		IData pipeline = Pipelines.of(more);
		ValuesEmulator.put(pipeline, "xmlString", ORDER);
		ValuesEmulator.put(pipeline, "parameters", Pipelines.of("id", conversationId));
		return pipeline;
	}

	static IData invoke(String service, IData pipeline) throws Exception {
		// The result of doInvoke is discarded; tests read the outputs from the same pipeline
		// object they passed in.
		com.wm.app.b2b.server.Service.doInvoke(com.wm.lang.ns.NSName.create(service), pipeline);
		return pipeline;
	}

	@Test
	public void pingSendsTheTestDocumentToThePartner() throws Exception {
		Pipelines.invoke("wm.estd.rosettaNet.testServices:ping", "senderId", "111111111", "receiverId", "222222222");
		// waitFor retries the check until the partner has archived the test document; this server
		// also archives its own copy as sending in the working directory.
		assertTrue(PartnerServer.waitFor(() -> serverB.archived("receiving", "WmRNTestServiceDocument Test Service_")));
		assertTrue(PartnerServer.archivedIn(new File("."), "sending", "WmRNTestServiceDocument Test Service_"));
	}

	@Test
	public void sendHandsTheOrderToThePartnersProcess() throws Exception {
		// Sent from partnerA to partnerB; both sendFailed and isResponse come back as the string
		// "false".
		IData out = invoke("wm.estd.rosettaNet.transportHandlers:send", order("111111111-%%-PO1-%%-Buyer", "TPA", tpa("partnerA", "partnerB")));
		assertEquals("false", ValuesEmulator.getString(out, "sendFailed"));
		assertEquals("false", ValuesEmulator.getString(out, "isResponse"));
		assertTrue(PartnerServer.waitFor(() -> serverB.archived("receiving", "Pip3A4PurchaseOrderRequest_PO1_")));
		// B's process acknowledges under B's own agreement, so the acknowledgment reaches A, not B
		assertTrue(PartnerServer.waitFor(() -> serverA.archived("receiving", "ReceiptAcknowledgment_PO1_")));
		// Checked only after A got the acknowledgment, so a copy misrouted to B would already be
		// there.
		assertFalse(serverB.archived("receiving", "ReceiptAcknowledgment_PO1_"));
	}

	@Test
	public void sendTakesTheOrderFromAFile() throws Exception {
		File file = File.createTempFile("order", ".xml");
		Files.writeString(file.toPath(), ORDER);
		// The order body is read from filePath instead of xmlString.
		IData out = invoke("wm.estd.rosettaNet.transportHandlers:send", Pipelines.of("TPA", tpa("partnerA", "partnerB"),
				"filePath", file.getPath(), "parameters", Pipelines.of("id", "111111111-%%-PO7-%%-Buyer")));
		assertEquals("false", ValuesEmulator.getString(out, "sendFailed"));
		assertTrue(PartnerServer.waitFor(() -> serverB.archived("receiving", "Pip3A4PurchaseOrderRequest_PO7_")));
	}

	@Test
	public void sendReceiptAckIsVerifiedByThePartner() throws Exception {
		// The role is Seller and the agreement runs from B to A, so the acknowledgment travels
		// from this server's side to A.
		IData out = invoke("wm.estd.rosettaNet.transportHandlers:sendReceiptAck", order("111111111-%%-PO2-%%-Seller", "TPA", tpa("partnerB", "partnerA")));
		assertEquals("false", ValuesEmulator.getString(out, "sendFailed"));
		assertTrue(PartnerServer.waitFor(() -> serverA.archived("receiving", "ReceiptAcknowledgment_PO2_")));
		// the acknowledgment process prints its pipeline only after verifyAcknowledgement passed
		assertTrue(PartnerServer.waitFor(() -> output(serverA).contains("Key = 'sendFailed'")));
	}

	@Test(expected = ServiceException.class)
	public void verifyAcknowledgementRefusesAnotherDocument() throws Exception {
		// The pipeline holds an order, not an acknowledgment, so verification must fail.
		invoke("wm.estd.rosettaNet.transportHandlers:verifyAcknowledgement", order("111111111-%%-PO2-%%-Buyer", "TPA", tpa("partnerA", "partnerB")));
	}

	@Test
	public void sendExceptionSendsAnExceptionSignal() throws Exception {
		// The exception fields ride in the same pipeline as the order, and B archives the signal
		// as an Exception document.
		IData out = invoke("wm.estd.rosettaNet.transportHandlers:sendException", order("111111111-%%-PO3-%%-Buyer", "TPA", tpa("partnerA", "partnerB"),
				"reason", "validation", "exceptionCode", "UNP.SCON.VALERR", "exceptionDescription", "Quantity is missing",
				"exceptionComponentOrigin", "ServiceContent"));
		assertEquals("false", ValuesEmulator.getString(out, "sendFailed"));
		assertTrue(PartnerServer.waitFor(() -> serverB.archived("receiving", "Exception_PO3_")));
	}

	@Test
	public void sendNOFSendsAFailureNotification() throws Exception {
		IData pipeline = order("111111111-%%-PO4-%%-Buyer", "TPA", tpa("partnerA", "partnerB"));
		// xmlString is replaced after order built the pipeline; the notification's archive name
		// carries no PO part.
		ValuesEmulator.put(pipeline, "xmlString", "<Pip0A1FailureNotification><thisDocumentIdentifier><ProprietaryDocumentIdentifier>NOF-1"
				+ "</ProprietaryDocumentIdentifier></thisDocumentIdentifier></Pip0A1FailureNotification>");
		IData out = invoke("wm.estd.rosettaNet.transportHandlers:sendNOF", pipeline);
		assertEquals("false", ValuesEmulator.getString(out, "sendFailed"));
		assertTrue(PartnerServer.waitFor(() -> serverB.archived("receiving", "PIP0A1 Failure Notification_")));
	}

	@Test
	public void receiveRefusesAMessageWithoutDeliveryHeader() throws Exception {
		// This server listens on a free port and is sent a raw HTTP request, skipping the send
		// handlers.
		int port = PartnerServer.freePort();
		Server.listen(port);
		// The multipart body has a Preamble, a ServiceHeader and the order, but no delivery header
		// part.
		String body = "--B\r\nContent-Type: application/xml\r\n\r\n<Preamble/>\r\n"
				+ "--B\r\nContent-Type: application/xml\r\n\r\n<ServiceHeader/>\r\n"
				+ "--B\r\nContent-Type: application/xml\r\n\r\n" + ORDER + "\r\n--B--\r\n";
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create("http://127.0.0.1:" + port + "/invoke/pub.estd.rosettaNet/receive"))
				.header("Content-Type", "multipart/related; boundary=\"B\"; type=\"application/xml\"")
				.header("x-RN-Version", "RosettaNet/V02.00").header("x-RN-Response-Type", "sync")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		// The receiver answers 500 with an exception carrying UNP.DHDR.ERROR in its body, and it
		// still stores the message as a BizDoc of type RN20BizDocType.
		assertEquals(500, response.statusCode());
		assertTrue(response.body(), response.body().contains("<exceptionCode>UNP.DHDR.ERROR</exceptionCode>"));
		assertTrue(BizDocStore.getDocuments().stream().anyMatch(d -> d.getDocType() != null && d.getDocType().getName().equals("RN20BizDocType")));
	}

	@Test
	public void ordersAndAcknowledgmentsTravelByEmail() throws Exception {
		// this server, as A, and a B that both prefer e-mail, each accepting mail on its own SMTP port
		int mailA = PartnerServer.freePort();
		int mailB = PartnerServer.freePort();
		Server.listenMail(mailA);
		System.setProperty("watt.server.smtpServer", "127.0.0.1");
		System.setProperty("watt.server.smtpServerPort", String.valueOf(mailB));
		// B is built from the order model data with HTTP swapped for e-mail and is given both mail
		// ports; try-with-resources shuts it down when the test ends.
		try (PartnerServer mailServerB = new PartnerServer("mailServerB", PartnerServer.freePort(), PartnerServer.data(0, 0, Partners.ORDER_MODEL)
				.replace("Primary HTTP", "Primary E-mail").replace("<Protocol>http</Protocol>", "<Protocol>smtp</Protocol>"), mailB, mailA)) {
			IData tpa = tpa("partnerA", "partnerB");
			// The agreement read on this server still says HTTP, so both partner records in it are
			// switched to e-mail before sending.
			for (String partner : new String[] { "Sender", "Receiver" }) {
				IData info = (IData) ValuesEmulator.get(tpa, partner);
				ValuesEmulator.put((IData) ValuesEmulator.get(info, "Corporate"), "PreferredProtocol", "Primary E-mail");
				ValuesEmulator.put((IData) ValuesEmulator.get(info, "Delivery"), "Protocol", "smtp");
			}
			IData out = invoke("wm.estd.rosettaNet.transportHandlers:send", order("111111111-%%-PO5-%%-Buyer", "TPA", tpa));
			assertEquals("false", ValuesEmulator.getString(out, "sendFailed"));
			assertTrue(PartnerServer.waitFor(() -> mailServerB.archived("receiving", "Pip3A4PurchaseOrderRequest_PO5_")));
			// The acknowledgment comes back to this server by mail and is archived in the working
			// directory.
			assertTrue(PartnerServer.waitFor(() -> PartnerServer.archivedIn(new File("."), "receiving", "ReceiptAcknowledgment_PO5_")));
		}
	}

	@Test
	public void sendRefusesAnAgreementThatAsksForSigning() throws Exception {
		IData tpa = tpa("partnerA", "partnerB");
		// Sign set to true makes the agreement ask for a signed document, and send must refuse to
		// send it unsigned.
		ValuesEmulator.put((IData) ValuesEmulator.get(tpa, "Process"), "Sign", "true");
		try {
			invoke("wm.estd.rosettaNet.transportHandlers:send", order("111111111-%%-PO6-%%-Buyer", "TPA", tpa));
			fail("a signing agreement was sent unsigned");
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("neither signed nor encrypted"));
		}
	}

	private static String output(PartnerServer server) {
		// Reading a server's output can throw while it is still busy; returning an empty string
		// lets waitFor keep trying instead of failing on the first error.
		try {
			return server.output();
		} catch (Exception e) {
			return "";
		}
	}
}
