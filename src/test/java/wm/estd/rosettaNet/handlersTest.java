/*
 * Runs the process runtime against the partner servers that Partners starts. The tests cover
 * processDocument starting a local model whose second step records its pipeline, and a step's
 * localized message reaching the activity log. They also cover inbound validation against a schema
 * record and a synchronous send to B that B's quote model answers. Set-up registers
 * test.orders:record, loads the Orders/Local model, writes the validation record and reloads
 * WmRNPips before any test runs.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Server;
import com.wm.app.prt.PRTServices;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process runtime's jobs: a local document starting a process, the wait step's pipeline,
 * inbound validation, and the synchronous exchange.
 */
public class handlersTest {

	/**
	 * The closing tag is left off so that each test appends it. The sender and receiver ids match
	 * partners A and B.
	 */
	private static final String ORDER = "<Pip3A4PurchaseOrderRequest><thisDocumentIdentifier><ProprietaryDocumentIdentifier>PO-9"
			+ "</ProprietaryDocumentIdentifier></thisDocumentIdentifier><fromRole><GlobalBusinessIdentifier>111111111"
			+ "</GlobalBusinessIdentifier></fromRole><toRole><GlobalBusinessIdentifier>222222222</GlobalBusinessIdentifier></toRole>";

	/** What the order process's second step saw. */
	private static final BlockingQueue<IData> SEEN = new LinkedBlockingQueue<IData>();

	@BeforeClass
	public static void processes() throws Exception {
		Partners.start();
		// Each pipeline the recording step receives goes into SEEN. The tests poll with a
		// 30-second limit, so a process that never reaches this step yields null and fails the
		// test.
		Service.register("test.orders:record", SEEN::add);
		// Orders/Local handles Pip3A4PurchaseOrderRequest with two steps: waitStepInit first, then
		// the recording service.
		Server.loadData(Pipelines.of("model", Pipelines.of("id", "Orders/Local", "docType", "Pip3A4PurchaseOrderRequest",
				"step", new String[] { "wm.estd.rosettaNet.handlers:waitStepInit", "test.orders:record" })));
		File record = new File("packages/WmRNPips/ns/wm/b2b/rn/rec/PIPs/Validation/Pip3A4PurchaseOrderRequest/node.ndf");
		record.getParentFile().mkdirs();
		// The schema requires ProprietaryDocumentIdentifier followed by a positive-integer
		// Quantity, so a Quantity of "5" passes and "many" fails.
		Files.writeString(record.toPath(), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"Pip3A4PurchaseOrderRequest\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"thisDocumentIdentifier\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"ProprietaryDocumentIdentifier\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name=\"Quantity\" type=\"xs:positiveInteger\"/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>");
		// Reloading the package makes the new record visible to validation.
		Pipelines.invoke("wm.server.packages.adminui:packageReload", "package", "WmRNPips");
	}

	@Test
	public void processDocumentStartsTheProcessWithTheDocument() throws Exception {
		// The conversation id has the form senderId-%%-localId-%%-role.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.transportHandlers:processDocument", "xmlString", ORDER
				+ "</Pip3A4PurchaseOrderRequest>", "cid", "111111111-%%-LOCAL1-%%-Buyer");
		assertEquals("111111111-%%-LOCAL1-%%-Buyer", ValuesEmulator.getString(out, "cid"));
		IData process = SEEN.poll(30, TimeUnit.SECONDS);
		BizDocEnvelope doc = (BizDocEnvelope) ValuesEmulator.get(process, "bizEnv");
		assertEquals("111111111-%%-LOCAL1-%%-Buyer", doc.getConversationId());
		assertEquals("Pip3A4PurchaseOrderRequest", doc.getDocType().getName());
		IData payload = (IData) ValuesEmulator.get((IData) ValuesEmulator.get(process, "documents"), "Payload");
		assertTrue(ValuesEmulator.get(payload, "Pip3A4PurchaseOrderRequest") instanceof IData);
		IData tpa = (IData) ValuesEmulator.get(process, "TPA");
		assertEquals("3A4", ValuesEmulator.getString((IData) ValuesEmulator.get(tpa, "Process"), "ProcessCode"));
		// The process parameters carry the conversation id as "id".
		assertEquals("111111111-%%-LOCAL1-%%-Buyer", ValuesEmulator.getString((IData) ValuesEmulator.get(process, "parameters"), "id"));
	}

	@Test
	public void processDocumentWithoutCidTakesOneFromTheAgreement() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.transportHandlers:processDocument", "xmlString", ORDER
				+ "</Pip3A4PurchaseOrderRequest>");
		String cid = ValuesEmulator.getString(out, "cid");
		// Without a cid, one is built from the sender id and the role Buyer around a middle part
		// the test does not fix.
		assertTrue(cid, cid.startsWith("111111111-%%-") && cid.endsWith("-%%-Buyer"));
		IData process = SEEN.poll(30, TimeUnit.SECONDS);
		assertEquals(cid, ((BizDocEnvelope) ValuesEmulator.get(process, "bizEnv")).getConversationId());
	}

	@Test
	public void aStepLogsItsLocalizedMessageWithTheConversation() throws Exception {
		// A second model for ReceiptAcknowledgment runs verifyAcknowledgement before the recording
		// step, so the recorded pipeline holds the message that verifyAcknowledgement left.
		Server.loadData(Pipelines.of("model", Pipelines.of("id", "Acks/Local", "docType", "ReceiptAcknowledgment", "step", new String[] {
				"wm.estd.rosettaNet.handlers:waitStepInit", "wm.estd.rosettaNet.transportHandlers:verifyAcknowledgement", "test.orders:record" })));
		// The acknowledgment runs from 222222222 back to 111111111, the reverse of the order.
		Pipelines.invoke("wm.estd.rosettaNet.transportHandlers:processDocument", "xmlString", "<ReceiptAcknowledgment><fromRole><GlobalBusinessIdentifier>"
				+ "222222222</GlobalBusinessIdentifier></fromRole><toRole><GlobalBusinessIdentifier>111111111</GlobalBusinessIdentifier></toRole>"
				+ "</ReceiptAcknowledgment>", "cid", "111111111-%%-ACK1-%%-Buyer");
		String message = ValuesEmulator.getString(SEEN.poll(30, TimeUnit.SECONDS), "localizedMessage");
		assertTrue(message, message.startsWith("Acknowledgement verification Passed"));
		// The activity log must hold an entry with the same full message, tied to the
		// acknowledgment's conversation id.
		assertTrue(PRTServices.getActivityLog().stream().anyMatch(e -> message.equals(ValuesEmulator.getString(e, "FullMessage"))
				&& "111111111-%%-ACK1-%%-Buyer".equals(ValuesEmulator.getString(e, "relatedConversationId"))));
	}

	/**
	 * The agreement from transportHandlersTest.tpa has its Process NSFolder pointed at
	 * wm.b2b.rn.rec.PIPs.Validation, where set-up wrote the record, so validation uses that
	 * schema. Only the Quantity text changes between callers.
	 */
	private static IData toValidate(String quantity) throws Exception {
		IData tpa = transportHandlersTest.tpa("partnerB", "partnerA");
		ValuesEmulator.put((IData) ValuesEmulator.get(tpa, "Process"), "NSFolder", "wm.b2b.rn.rec.PIPs.Validation");
		IData pipeline = transportHandlersTest.order("111111111-%%-VAL-%%-Seller", "TPA", tpa);
		ValuesEmulator.put(pipeline, "xmlString", "<Pip3A4PurchaseOrderRequest><thisDocumentIdentifier><ProprietaryDocumentIdentifier>PO-V"
				+ "</ProprietaryDocumentIdentifier></thisDocumentIdentifier><Quantity>" + quantity + "</Quantity></Pip3A4PurchaseOrderRequest>");
		return pipeline;
	}

	@Test
	public void inboundValidationPassesADocumentItsRecordAccepts() throws Exception {
		IData out = transportHandlersTest.invoke("wm.estd.rosettaNet.handlers:inboundValidation", toValidate("5"));
		// A valid document leaves sendFailed as "false".
		assertEquals("false", ValuesEmulator.getString(out, "sendFailed"));
	}

	@Test
	public void inboundValidationSendsAnExceptionForAnInvalidDocument() throws Exception {
		IData pipeline = toValidate("many");
		try {
			// For the invalid document inboundValidation throws. The pipeline passed in still
			// receives the exception code, its origin and a description naming the bad value. An
			// exception message is sent to A and shows up in A's receiving archive within the
			// 30-second wait.
			transportHandlersTest.invoke("wm.estd.rosettaNet.handlers:inboundValidation", pipeline);
			fail("an invalid document passed");
		} catch (ServiceException e) {
			assertEquals("UNP.SCON.VALERR", ValuesEmulator.getString(pipeline, "exceptionCode"));
			assertEquals("ServiceContent", ValuesEmulator.getString(pipeline, "exceptionComponentOrigin"));
			assertTrue(ValuesEmulator.getString(pipeline, "exceptionDescription").contains("many"));
			assertTrue(PartnerServer.waitFor(() -> Partners.serverA.archived("receiving", "Exception_VAL_")));
		}
	}

	@Test
	public void aSynchronousSendReturnsThePartnersResponse() throws Exception {
		// Reads the quote agreement from A to B. B's model for Pip3A1QuoteRequest ends with
		// sendSynchronousResponse.
		IData tpa = (IData) ValuesEmulator.get(Pipelines.invoke("wm.estd.rosettaNet.profile:getTPAInfo", "senderID", "partnerA",
				"receiverID", "partnerB", "docTypeName", "Pip3A1QuoteRequest"), "TPA");
		IData pipeline = transportHandlersTest.order("111111111-%%-QR1-%%-Buyer", "TPA", tpa);
		ValuesEmulator.put(pipeline, "xmlString", "<Pip3A1QuoteRequest><thisDocumentIdentifier><ProprietaryDocumentIdentifier>QR-1"
				+ "</ProprietaryDocumentIdentifier></thisDocumentIdentifier></Pip3A1QuoteRequest>");
		IData out = transportHandlersTest.invoke("wm.estd.rosettaNet.transportHandlers:send", pipeline);
		// The send returns B's answer in the same call, and the answer's payload is parsed into
		// documents.
		assertEquals("true", ValuesEmulator.getString(out, "isResponse"));
		IData payload = (IData) ValuesEmulator.get((IData) ValuesEmulator.get(out, "documents"), "Payload");
		assertTrue(ValuesEmulator.get(payload, "Pip3A1QuoteRequest") instanceof IData);
		// B's receiving archive is checked right away, while its sending archive gets the
		// 30-second wait.
		assertTrue(Partners.serverB.archived("receiving", "Pip3A1QuoteRequest_QR1_"));
		// B's process completes its sendSynchronousResponse step too
		assertTrue(PartnerServer.waitFor(() -> Partners.serverB.archived("sending", "Pip3A1QuoteRequest_QR1_")));
	}
}
