// Stand-in for the RNIF package's RNIF 2.0 transport: unsigned, unencrypted RNIF 2.0 messages (Preamble, DeliveryHeader, ServiceHeader, ServiceContent, attachments) built and parsed with the package's own mime/ and networkTransport/ classes.
package com.wm.estd.rosettaNet.rnif20;

import com.wm.app.tn.mime.MimeData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.rosettaNet.Attachment;
import com.wm.estd.rosettaNet.InstanceIdentifier;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetRequest;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.UniqueIDGenerator;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.mime.RNMimeBody;
import com.wm.estd.rosettaNet.mime.RNMimeMessage;
import com.wm.estd.rosettaNet.mime.RosettaNetMessageParseException;
import com.wm.estd.rosettaNet.networkTransport.NetworkTransport;
import com.wm.estd.rosettaNet.tpa.ProcessInfo;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.estd.rosettaNet.tpa.TradingPartnerInfo;
import com.wm.estd.rosettaNet.transport.Transport;
import com.wm.estd.rosettaNet.transport.TransportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class RNIF20Transport implements Transport {

	static final String VERSION_HEADER = "x-RN-Version";
	static final String RESPONSE_TYPE_HEADER = "x-RN-Response-Type";
	static final String VERSION = "RosettaNet/V02.00";

	/** The failure notification's target process, set by setNofProcessIdentity for this thread's sendNof. */
	private static final ThreadLocal<String[]> NOF_IDENTITY = new ThreadLocal<String[]>();

	/** An incoming message says x-RN-Version V02.00; an outgoing one has an RNIF 2.0 agreement. */
	public boolean isType(RosettaNetRequest request) throws TransportException {
		String version = header(request, VERSION_HEADER);
		if (version != null) {
			return version.contains("02.00");
		}
		TradingPartnerAgreement tpa = request.getTradingPartnerAggrement();
		return tpa != null && "rnif 2.0".equalsIgnoreCase(tpa.getFullyQualifiedTransportName());
	}

	public boolean isSynchronous(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		return "sync".equalsIgnoreCase(header(request, RESPONSE_TYPE_HEADER));
	}

	/**
	 * Parses the message: the partner's and my instance identifiers, the service content as the
	 * payload, the attachments, and an agreement between the two partners that the delivery header
	 * names (the sender of the message is its Sender).
	 */
	public boolean receive(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		try {
			String contentType = header(request, "Content-Type");
			InputStream in = request.getInputStream();
			NetworkTransport network = response.getNetworkTransport();
			if (contentType == null && network != null && network.getHeaders() != null) {
				// a synchronous response: the content type of the HTTP answer
				for (Object name : network.getHeaders().keySet()) {
					if (((String) name).equalsIgnoreCase("Content-Type")) {
						contentType = (String) network.getHeaders().get(name);
					}
				}
			}
			if (contentType == null || in == null) {
				throw parseError(response, "UNP.MESG.ERROR", "Preamble", "The message has no content type or no content");
			}
			byte[] entity = join(("Content-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1), in.readAllBytes());
			RNMimeMessage message = new RNMimeMessage(new ByteArrayInputStream(entity));
			Document preamble = null, delivery = null, service = null;
			byte[] content = null;
			List<Attachment> attachments = new ArrayList<Attachment>();
			for (int i = 0; i < message.getBodyPartSize(); i++) {
				RNMimeMessage part = message.getBodyPart(i);
				byte[] bytes = part.getBodyContentStream().readAllBytes();
				String root = content == null ? root(bytes) : null;
				if ("Preamble".equals(root)) {
					preamble = parse(bytes);
				} else if ("DeliveryHeader".equals(root)) {
					delivery = parse(bytes);
				} else if ("ServiceHeader".equals(root)) {
					service = parse(bytes);
				} else if (content == null) {
					content = bytes;
				} else {
					Attachment attachment = new Attachment();
					attachment.setContentID(part.getHeader(RNMimeMessage.CONTENT_ID, null, false));
					attachment.setContentType(part.getHeader(RNMimeMessage.CONTENT_TYPE, null, false));
					attachment.setData(bytes);
					attachments.add(attachment);
				}
			}
			if (preamble == null) {
				throw parseError(response, "UNP.PRMB.ERROR", "Preamble", "The message has no preamble");
			}
			if (delivery == null) {
				throw parseError(response, "UNP.DHDR.ERROR", "DeliveryHeader", "The message has no delivery header");
			}
			if (service == null) {
				throw parseError(response, "UNP.SHDR.ERROR", "ServiceHeader", "The message has no service header");
			}
			if (content == null) {
				throw parseError(response, "UNP.SCON.ERROR", "ServiceContent", "The message has no service content");
			}
			String partnerConversation = value(service, "//pipInstanceId/InstanceIdentifier");
			String myRole = value(service, "//toRole//GlobalPartnerRoleClassificationCode");
			// both partners share the initiator's id and the process id; each adds its own role
			String separator = EstdConfig.getValue("RosettaNet", "RosettaNet.convID.separator", "-%%-");
			int first = partnerConversation.indexOf(separator);
			String myConversation = first <= 0 ? partnerConversation
					: Utils.convertNulls(Utils.createCIDFromPID(partnerConversation.substring(0, first), partnerConversation, myRole), partnerConversation);
			request.setPartnerIdentifier(new InstanceIdentifier(partnerConversation));
			InstanceIdentifier me = new InstanceIdentifier(myConversation);
			me.put("messageIsSigned", "false");
			request.setMyIdentifier(me);

			Payload payload = new Payload();
			payload.setActualPayloadStream(new ByteArrayInputStream(content));
			payload.replicateStream();
			if (!attachments.isEmpty()) {
				payload.setAttachments(attachments.toArray(new Attachment[0]));
			}
			request.setPayload(payload);

			TradingPartnerAgreement tpa = new TradingPartnerAgreement();
			tpa.setSender(new TradingPartnerInfo("DUNS", value(delivery, "//messageSenderIdentification//GlobalBusinessIdentifier")));
			tpa.setReceiver(new TradingPartnerInfo("DUNS", value(delivery, "//messageReceiverIdentification//GlobalBusinessIdentifier")));
			ProcessInfo process = new ProcessInfo();
			process.setTransport("RNIF");
			process.setTransportVersion("2.0");
			process.setProcessCode(value(service, "//pipCode/GlobalProcessIndicatorCode"));
			process.setProcessVersion(value(service, "//pipVersion/VersionIdentifier"));
			tpa.setProcess(process);
			request.setTradingPartnerAggrement(tpa);
			response.setInreplyToGBCode(Utils.convertNulls(value(service, "//inReplyTo//GlobalBusinessActionCode"), null));
			return true;
		} catch (TransportException e) {
			throw e;
		} catch (Exception e) {
			throw parseError(response, "UNP.MESG.ERROR", "Preamble", "The message cannot be read: " + e.getMessage());
		}
	}

	public void send(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		transmit(request, response, action(request, response));
	}

	/** The business action message of the request's payload and attachments. */
	private Message action(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		TradingPartnerAgreement tpa = request.getTradingPartnerAggrement();
		return build(request, response, payloadBytes(request.getPayload()), "ActionControl",
				Utils.convertNulls(tpa.getProcess().getActionCode(), tpa.getAggrementId()), request.getPayload().getAttachments());
	}

	public boolean validateReceive(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		return request.getPayload() != null && request.getPartnerIdentifier() != null;
	}

	/**
	 * Answers the partner's HTTP request: the process's response message when sending back a
	 * synchronous response, else the transport's status (500 when the response failed).
	 */
	public void sendTransportResponse(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		NetworkTransport network = response.getNetworkTransport();
		if (network == null) {
			return;
		}
		try {
			if (network.isSendingBackResponse() && request.getPayload() != null) {
				// the process's response, answered on this request's own connection
				Message message = action(request, response);
				RosettaNetResponse answer = new RosettaNetResponse();
				answer.setResponseCode("200");
				answer.setResponseContentType(new ContentType(message.contentType));
				answer.setInputStream(new ByteArrayInputStream(body(message.entity)));
				network.sendResponse(answer);
			} else {
				if (response.getResponseStatus() != RosettaNetResponse.SUCCESS) {
					response.setResponseCode("500");
				}
				network.sendResponse(response);
			}
			response.setResponseSent(true);
		} catch (TransportException e) {
			throw e;
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), e, "UNP.MESG.ERROR");
		}
	}

	/** Sends a receipt acknowledgment signal for the received document. */
	public void sendReceiptAcknowledgment(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		String now = now();
		String ack = "<ReceiptAcknowledgment>"
				+ "<receivedDocumentDateTime><DateTimeStamp>" + now + "</DateTimeStamp></receivedDocumentDateTime>"
				+ "<receivedDocumentIdentifier><ProprietaryDocumentIdentifier>" + request.getMyIdentifier().getConversationId()
				+ "</ProprietaryDocumentIdentifier></receivedDocumentIdentifier>"
				+ "<thisMessageDateTime><DateTimeStamp>" + now + "</DateTimeStamp></thisMessageDateTime>"
				+ "<thisMessageIdentifier><ProprietaryMessageIdentifier>" + UniqueIDGenerator.get()
				+ "</ProprietaryMessageIdentifier></thisMessageIdentifier></ReceiptAcknowledgment>";
		signal(request, response, ack, "Receipt Acknowledgment");
	}

	/** An unsigned acknowledgment is accepted when it is a receipt acknowledgment signal. */
	public void verifyReceiptAcknowledgment(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		try {
			String root = request.getPayload() == null ? null : request.getPayload().getRootNode();
			if (root == null || !(root.equals("ReceiptAcknowledgment") || root.equals("ReceiptAcknowledgement"))) {
				response.setResponseStatus(RosettaNetResponse.ERROR_WHILE_RECEIVE);
				response.setErrorDescription("Not a receipt acknowledgment: " + root);
			}
		} catch (RosettaNetException e) {
			throw new TransportException(e.getMessage(), e, "UNP.SCON.ERROR");
		}
	}

	/** Sends an exception signal with the response's exception code, description and component. */
	public void sendException(RosettaNetRequest request, RosettaNetResponse response, String targetProcess) throws TransportException {
		String exception = "<Exception><theMessageException><exceptionDescription>"
				+ "<errorClassification><GlobalMessageExceptionCode>" + xml(Utils.convertNulls(response.getExceptionCode(), "UNP.MESG.GENERR"))
				+ "</GlobalMessageExceptionCode></errorClassification>"
				+ "<errorDescription><FreeFormText>" + xml(Utils.convertNulls(response.getErrorDescription(), targetProcess))
				+ "</FreeFormText></errorDescription>"
				+ "<offendingMessageComponent><GlobalMessageComponentCode>" + xml(Utils.convertNulls(response.getExceptionOriginComponent(), "ServiceContent"))
				+ "</GlobalMessageComponentCode></offendingMessageComponent>"
				+ "</exceptionDescription></theMessageException>"
				+ "<thisMessageDateTime><DateTimeStamp>" + now() + "</DateTimeStamp></thisMessageDateTime></Exception>";
		signal(request, response, exception, "Exception");
	}

	/** Sends the 0A1 failure notification in the request, for the process setNofProcessIdentity named. */
	public void sendNof(RosettaNetRequest request, RosettaNetResponse response) throws TransportException {
		String[] identity = NOF_IDENTITY.get();
		TradingPartnerAgreement tpa = request.getTradingPartnerAggrement();
		post(request, response, payloadBytes(request.getPayload()), "ActionControl",
				Utils.convertNulls(tpa.getProcess().getActionCode(), "Failure Notification Action")
						+ (identity == null || identity[0] == null ? "" : "</GlobalBusinessActionCode><GlobalProcessIndicatorCode>" + xml(identity[0])
								+ "</GlobalProcessIndicatorCode><GlobalBusinessActionCode>" + xml(Utils.convertNulls(identity[2], ""))),
				null);
	}

	/** {process code, process version, action code, document identifier} of the failed process. */
	public void setNofProcessIdentity(String[] processIdentity) throws TransportException {
		NOF_IDENTITY.set(processIdentity);
	}

	public void setReceiveExceptionContent(RosettaNetRequest request) throws TransportException {
	}

	private void signal(RosettaNetRequest request, RosettaNetResponse response, String document, String signalCode) throws TransportException {
		try {
			Payload payload = new Payload();
			byte[] bytes = document.getBytes(StandardCharsets.UTF_8);
			payload.setActualPayloadStream(new ByteArrayInputStream(bytes));
			payload.replicateStream();
			request.setPayload(payload);
			post(request, response, bytes, "SignalControl", signalCode, null);
		} catch (RosettaNetException e) {
			throw new TransportException(e.getMessage(), e, "UNP.MESG.ERROR");
		}
	}

	/** A built message: the MIME entity, headers included, and its content type. */
	private static final class Message {
		byte[] entity;
		String contentType;
	}

	/**
	 * Builds the message, keeps it on the request as the sent stream, and sends its body to the
	 * receiver's delivery with the content type and RNIF headers.
	 */
	private void post(RosettaNetRequest request, RosettaNetResponse response, byte[] content, String control, String code,
			Attachment[] attachments) throws TransportException {
		transmit(request, response, build(request, response, content, control, code, attachments));
	}

	private void transmit(RosettaNetRequest request, RosettaNetResponse response, Message message) throws TransportException {
		try {
			TradingPartnerAgreement tpa = request.getTradingPartnerAggrement();
			NetworkTransport network = response.getNetworkTransport();
			if (network == null) {
				network = NetworkTransport.getNetworkTransport(tpa);
				response.setNetworkTransport(network);
			}
			HashMap headers = new HashMap();
			headers.put("Content-Type", message.contentType);
			headers.put(VERSION_HEADER, VERSION);
			headers.put(RESPONSE_TYPE_HEADER, tpa.getProcess().getSync() ? "sync" : "async");
			network.setHeaders(headers);
			network.setDataStream(new ByteArrayInputStream(body(message.entity)));
			network.send();
		} catch (Exception e) {
			response.setResponseStatus(RosettaNetResponse.FAILED_TO_SEND);
			response.setErrorDescription(e.getMessage());
			throw new TransportException(e.getMessage(), e, "UNP.MESG.ERROR");
		}
	}

	private Message build(RosettaNetRequest request, RosettaNetResponse response, byte[] content, String control, String code,
			Attachment[] attachments) throws TransportException {
		TradingPartnerAgreement tpa = request.getTradingPartnerAggrement();
		ProcessInfo process = tpa.getProcess();
		// RNIF 2.0 lets an agreement ask for signed or encrypted messages, but this stub builds
		// neither and refuses any agreement that asks for them.
		if (process.getSign() || process.getEncryption()) {
			throw new TransportException("This RNIF transport sends neither signed nor encrypted messages; the agreement "
					+ tpa.getAggrementId() + " asks for " + (process.getSign() ? "signing" : "encryption"), "UNP.MESG.SECURITY");
		}
		try {
			String sender = tpa.getSender().getActiveGlobalBusinessIdentifier().getExternalID();
			String receiver = tpa.getReceiver().getActiveGlobalBusinessIdentifier().getExternalID();
			String fromRole = Utils.convertNulls(process.getSenderFocalRole(), process.getSenderClassification());
			String toRole = Utils.convertNulls(process.getReceiverFocalRole(), process.getReceiverClassification());
			String tracking = UniqueIDGenerator.get();
			String delivery = "<DeliveryHeader><isSecureTransportRequired><AffirmationIndicator>No</AffirmationIndicator></isSecureTransportRequired>"
					+ "<messageDateTime><DateTimeStamp>" + now() + "</DateTimeStamp></messageDateTime>"
					+ "<messageReceiverIdentification><PartnerIdentification><GlobalBusinessIdentifier>" + xml(receiver)
					+ "</GlobalBusinessIdentifier></PartnerIdentification></messageReceiverIdentification>"
					+ "<messageSenderIdentification><PartnerIdentification><GlobalBusinessIdentifier>" + xml(sender)
					+ "</GlobalBusinessIdentifier></PartnerIdentification></messageSenderIdentification>"
					+ "<messageTrackingID><InstanceIdentifier>" + tracking + "</InstanceIdentifier></messageTrackingID></DeliveryHeader>";
			String identity = control.equals("ActionControl") ? "<ActionIdentity><GlobalBusinessActionCode>" + code + "</GlobalBusinessActionCode></ActionIdentity>"
					: "<SignalIdentity><GlobalBusinessSignalCode>" + code + "</GlobalBusinessSignalCode></SignalIdentity>";
			String inReplyTo = response.getInreplyToGBCode() == null ? "" : "<inReplyTo><ActionIdentity><GlobalBusinessActionCode>"
					+ xml(response.getInreplyToGBCode()) + "</GlobalBusinessActionCode></ActionIdentity></inReplyTo>";
			String service = "<ServiceHeader><ProcessControl>"
					+ "<pipCode><GlobalProcessIndicatorCode>" + xml(Utils.convertNulls(process.getProcessCode(), "")) + "</GlobalProcessIndicatorCode></pipCode>"
					+ "<pipInstanceId><InstanceIdentifier>" + xml(request.getMyIdentifier().getConversationId()) + "</InstanceIdentifier></pipInstanceId>"
					+ "<pipVersion><VersionIdentifier>" + xml(Utils.convertNulls(process.getProcessVersion(), "")) + "</VersionIdentifier></pipVersion>"
					+ "<ActivityControl><BusinessActivityIdentifier>" + xml(Utils.convertNulls(process.getTransactionCode(), "")) + "</BusinessActivityIdentifier>"
					+ "<MessageControl><fromRole><PartnerRoleDescription><GlobalPartnerRoleClassificationCode>" + xml(Utils.convertNulls(fromRole, ""))
					+ "</GlobalPartnerRoleClassificationCode></PartnerRoleDescription></fromRole>"
					+ "<toRole><PartnerRoleDescription><GlobalPartnerRoleClassificationCode>" + xml(Utils.convertNulls(toRole, ""))
					+ "</GlobalPartnerRoleClassificationCode></PartnerRoleDescription></toRole>"
					+ "<" + control + ">" + identity + inReplyTo + "</" + control + ">"
					+ "</MessageControl></ActivityControl></ProcessControl></ServiceHeader>";
			String preamble = "<Preamble><standardName><GlobalAdministeringAuthorityCode>RosettaNet</GlobalAdministeringAuthorityCode></standardName>"
					+ "<standardVersion><VersionIdentifier>V02.00</VersionIdentifier></standardVersion></Preamble>";

			RNMimeMessage message = new RNMimeMessage();
			message.addHeader(RNMimeMessage.CONTENT_TYPE, "multipart/related; type=\"application/xml\"");
			for (String part : new String[] { preamble, delivery, service }) {
				message.addBodyPart(part(part.getBytes(StandardCharsets.UTF_8), "application/xml; charset=UTF-8", null));
			}
			message.addBodyPart(part(content, "application/xml; charset=UTF-8", null));
			for (int i = 0; attachments != null && i < attachments.length; i++) {
				message.addBodyPart(part(attachments[i].getInputStream().readAllBytes(),
						Utils.convertNulls(attachments[i].getContentType(), "application/octet-stream"), attachments[i].getContentID()));
			}
			Message built = new Message();
			built.entity = message.getInputStream().readAllBytes();
			built.contentType = MimeUtility.unfold(message.getMimeData().getContentType());
			request.createReservationIfRequired(new ByteArrayInputStream(built.entity));
			return built;
		} catch (Exception e) {
			response.setResponseStatus(RosettaNetResponse.FAILED_TO_SEND);
			response.setErrorDescription(e.getMessage());
			throw new TransportException(e.getMessage(), e, "UNP.MESG.ERROR");
		}
	}

	private static RNMimeBody part(byte[] bytes, String contentType, String contentId) throws Exception {
		MimeData holder = new MimeData();
		IData headers = null;
		if (contentId != null) {
			headers = com.wm.data.IDataFactory.create();
			ValuesEmulator.put(headers, RNMimeMessage.CONTENT_ID, contentId);
		}
		holder.addBodyPart(new ByteArrayInputStream(bytes), true, false, headers, contentType, "binary");
		return new RNMimeBody(holder.getBodyPart(0), false);
	}

	/** The entity without its header lines: what goes on the wire under its content type. */
	private static byte[] body(byte[] entity) {
		for (int i = 0; i + 3 < entity.length; i++) {
			if (entity[i] == '\r' && entity[i + 1] == '\n' && entity[i + 2] == '\r' && entity[i + 3] == '\n') {
				return java.util.Arrays.copyOfRange(entity, i + 4, entity.length);
			}
		}
		return entity;
	}

	private static byte[] payloadBytes(Payload payload) throws TransportException {
		try {
			if (payload.getXmlString() != null) {
				return payload.getXmlString().getBytes(StandardCharsets.UTF_8);
			}
			return payload.getDataBytes() != null ? payload.getDataBytes() : payload.getInputStream().readAllBytes();
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), e, "UNP.SCON.ERROR");
		}
	}

	/** A request header: the HTTP headers of the received message, case aside. */
	private static String header(RosettaNetRequest request, String name) {
		IData context = request.getRequestContext();
		IData protocol = context == null ? null : (IData) ValuesEmulator.get(context, "protocolInfo");
		IDataCursor cursor = protocol == null ? null : protocol.getCursor();
		while (cursor != null && cursor.next()) {
			if (cursor.getKey().equalsIgnoreCase(name)) {
				return String.valueOf(cursor.getValue());
			}
		}
		return null;
	}

	private static TransportException parseError(RosettaNetResponse response, String code, String component, String description) {
		response.setResponseStatus(RosettaNetResponse.ERROR_WHILE_RECEIVE);
		response.setExceptionCode(code);
		response.setExceptionOriginComponent(component);
		response.setErrorDescription(description);
		return new TransportException(description, new RosettaNetMessageParseException(description), code);
	}

	private static String root(byte[] bytes) {
		try {
			return parse(bytes).getDocumentElement().getLocalName();
		} catch (Exception e) {
			return null;
		}
	}

	private static Document parse(byte[] bytes) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	}

	private static String value(Document document, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(path, document).trim();
	}

	private static byte[] join(byte[] a, byte[] b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(a, 0, a.length);
		out.write(b, 0, b.length);
		return out.toByteArray();
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
