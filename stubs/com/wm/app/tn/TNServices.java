// Stand-in for the partner server's services that the package invokes by name (wm.tn.*), over the in-memory stores.
package com.wm.app.tn;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.EnvelopeData;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Node;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;

public class TNServices {

	public static void register() {
		Service.register("wm.tn.doc:recognize", TNServices::recognize);
		Service.register("wm.tn.doc:persist", p -> BizDocStore.persist((BizDocEnvelope) ValuesEmulator.get(p, "bizdoc")));
		Service.register("wm.tn.doc:viewAs", p -> ValuesEmulator.put(p, "bizdoc", BizDocStore.getDocument(ValuesEmulator.getString(p, "internalId"))));
		Service.register("wm.tn.doctype:add", TNServices::addDocType);
		Service.register("wm.tn.doctype:update", p -> BizDocTypeStore.put((BizDocType) ValuesEmulator.get(p, "type")));
		Service.register("wm.tn.profile:getInternalID", TNServices::internalId);
		Service.register("wm.tn.profile:getProfile", p -> ValuesEmulator.put(p, "profile", ProfileStore.get(ValuesEmulator.getString(p, "partnerID"))));
		Service.register("wm.tn.profile:getExternalIDs", TNServices::externalIds);
		Service.register("wm.tn.dictionary:getIDTypes", p -> ValuesEmulator.put(p, "idTypes", LookupStore.getExternalIDTypes()));
		Service.register("wm.tn.security:getSecurity", TNServices::security);
		// no client keys are kept: HTTPS uses the JVM's own SSL settings
		Service.register("wm.tn.security:setSSLKeyAndChain", p -> { });
		for (String name : new String[] { "wm.tn.security:getSigningKeyAndChain", "wm.tn.security:getVerifyingChain",
				"wm.tn.security:getEncryptionChain", "wm.tn.security:getDecryptionKeyAndCert", "wm.tn.mime:setDigestAlgorithm",
				"wm.tn.mime:createSignedData", "wm.tn.mime:processSignedData", "wm.tn.mime:createEncryptedData",
				"wm.tn.mime:processEncryptedData" }) {
			// Every name in this list fails here with a ServiceException, so this stub never
			// signs, verifies, encrypts or decrypts, unlike Trading Networks, whose services do
			// this with the certificates kept in partner profiles.
			Service.register(name, p -> {
				throw new ServiceException(name + ": this partner server keeps no keys; signing and encryption are not supported");
			});
		}
	}

	private static void addDocType(IData pipeline) throws ServiceException {
		BizDocType type = (BizDocType) ValuesEmulator.get(pipeline, "type");
		if (BizDocTypeStore.get(type.getId(), true, true) != null) {
			throw new ServiceException("Document type " + type.getId() + " exists already");
		}
		BizDocTypeStore.put(type);
	}

	/**
	 * bizdoc: a new document of the XML type whose root element, and processVersion where the
	 * type asks for one, match; of type "unknown" when none does.
	 */
	private static void recognize(IData pipeline) throws Exception {
		Element root = root((Node) ValuesEmulator.get(pipeline, "node"));
		IData parms = (IData) ValuesEmulator.get(pipeline, "TN_parms");
		String processVersion = parms == null ? null : ValuesEmulator.getString(parms, "processVersion");
		BizDocEnvelope doc = BizDocEnvelope.create();
		XMLDocType found = null;
		for (BizDocType type : BizDocTypeStore.getAll()) {
			if (type instanceof XMLDocType && root.getLocalName().equals(((XMLDocType) type).getDocType())) {
				IData match = ((XMLDocType) type).getPipelineMatchIData();
				String wanted = match == null ? null : ValuesEmulator.getString(match, "processVersion");
				if (wanted == null || processVersion == null || wanted.equals(processVersion)) {
					found = (XMLDocType) type;
					break;
				}
			}
		}
		if (found == null) {
			BizDocType unknown = new BizDocType();
			unknown.setName("unknown");
			doc.setDocType(unknown);
		} else {
			doc.setDocType(found);
			doc.setOriginalSenderId(query(found, "SenderID", root));
			doc.setOriginalReceiverId(query(found, "ReceiverID", root));
			doc.setSenderId(doc.getOriginalSenderId() == null ? null : ProfileStore.find(doc.getOriginalSenderId(), null));
			doc.setReceiverId(doc.getOriginalReceiverId() == null ? null : ProfileStore.find(doc.getOriginalReceiverId(), null));
			doc.setConversationId(query(found, "ConversationID", root));
		}
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root.getOwnerDocument()), new StreamResult(xml));
		doc.addContentPart("xmldata", "text/xml", xml.toString().getBytes(StandardCharsets.UTF_8), 0);
		ValuesEmulator.put(pipeline, "bizdoc", doc);
	}

	private static Element root(Node node) {
		org.w3c.dom.Node dom = node.getDomNode();
		return dom instanceof org.w3c.dom.Document ? ((org.w3c.dom.Document) dom).getDocumentElement() : (Element) dom;
	}

	/** The text of the type's envelope query, or null when the type has none or it is empty. */
	private static String query(XMLDocType type, String attribute, Element root) throws Exception {
		EnvelopeData data = type.getEnvelopeData(attribute);
		if (data == null) {
			return null;
		}
		String value = XPathFactory.newInstance().newXPath().evaluate(data.getQuery(), root).trim();
		return value.isEmpty() ? null : value;
	}

	private static void internalId(IData pipeline) throws Exception {
		String code = ValuesEmulator.getString(pipeline, "idTypeCode");
		String typeName = ValuesEmulator.getString(pipeline, "idType");
		if (code == null && typeName != null) {
			Integer known = LookupStore.getExternalIDType(typeName);
			code = known == null ? "-1" : known.toString();
		}
		ValuesEmulator.put(pipeline, "partnerID", ProfileStore.find(ValuesEmulator.getString(pipeline, "id"), code));
	}

	private static void externalIds(IData pipeline) {
		IData[] ids = ProfileStore.ids(ProfileStore.get(ValuesEmulator.getString(pipeline, "partnerID")));
		String[] out = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			out[i] = ValuesEmulator.getString(ids[i], "ExternalID");
		}
		ValuesEmulator.put(pipeline, "ids", out);
	}

	/** The security record of partnerID, or of partnerA towards partnerB. */
	private static void security(IData pipeline) throws ServiceException {
		String partner = ValuesEmulator.getString(pipeline, "partnerID");
		IData profile = ProfileStore.get(partner != null ? partner : ValuesEmulator.getString(pipeline, "partnerA"));
		if (profile == null) {
			throw new ServiceException("No partner profile " + (partner != null ? partner : ValuesEmulator.getString(pipeline, "partnerA")));
		}
		ValuesEmulator.put(pipeline, "security", ValuesEmulator.get(profile, "security"));
	}
}
