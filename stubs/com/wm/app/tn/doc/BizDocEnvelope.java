// Stand-in for the partner server's document envelope (com.wm.app.tn.doc.BizDocEnvelope): ids, type and content parts.
package com.wm.app.tn.doc;

import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BizDocEnvelope {

	private String internalId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
	private BizDocType docType;
	private String conversationId;
	private String senderId;
	private String receiverId;
	private String originalSenderId;
	private String originalReceiverId;
	private final List<BizDocContentPart> parts = new ArrayList<BizDocContentPart>();
	private boolean persisted;
	private boolean largeDocument;

	public static BizDocEnvelope create() {
		return new BizDocEnvelope();
	}

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public BizDocType getDocType() {
		return docType;
	}

	public void setDocType(BizDocType docType) {
		this.docType = docType;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getOriginalSenderId() {
		return originalSenderId;
	}

	public void setOriginalSenderId(String originalSenderId) {
		this.originalSenderId = originalSenderId;
	}

	public String getOriginalReceiverId() {
		return originalReceiverId;
	}

	public void setOriginalReceiverId(String originalReceiverId) {
		this.originalReceiverId = originalReceiverId;
	}

	/** The document's own content: the in-memory "xmldata" part, if any. */
	public byte[] getContent() {
		BizDocContentPart part = getContentPart("xmldata");
		return part != null && part.getStorageRef() instanceof byte[] ? (byte[]) part.getStorageRef() : null;
	}

	public BizDocContentPart getContentPart(String name) {
		for (BizDocContentPart part : parts) {
			if (part.getPartName().equals(name)) {
				return part;
			}
		}
		return null;
	}

	public BizDocContentPart[] getContentParts() {
		return parts.toArray(new BizDocContentPart[0]);
	}

	public void setContentParts(BizDocContentPart[] contentParts) {
		parts.clear();
		parts.addAll(Arrays.asList(contentParts));
	}

	public void addContentPart(String name, String mimeType, byte[] bytes, int partIndex) {
		BizDocContentPart part = new BizDocContentPart(name, mimeType, bytes);
		part.setPartIndex(partIndex);
		parts.add(Math.min(partIndex, parts.size()), part);
	}

	public void addContentPart(String name, String mimeType, int partIndex, int length, String storageType, Reservation ref) {
		BizDocContentPart part = new BizDocContentPart(name, mimeType, null);
		part.setPartIndex(partIndex);
		part.setLength(length);
		part.setStorageType(storageType);
		part.setStorageRef(ref);
		part.setLargePart(true);
		parts.add(Math.min(partIndex, parts.size()), part);
	}

	/** Copies the stream into a new reservation held by the part. */
	public void addLargeContentPart(String name, String mimeType, int partIndex, InputStream in, int length)
			throws IOException, ReservationException {
		Reservation reservation = ReservationAgent.current().createReservation(length);
		try (OutputStream out = reservation.getOutputStream()) {
			in.transferTo(out);
		}
		addContentPart(name, mimeType, partIndex, length, "reservation", reservation);
	}

	public void replaceContentPart(String name, BizDocContentPart part) {
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).getPartName().equals(name)) {
				parts.set(i, part);
				return;
			}
		}
		parts.add(part);
	}

	public boolean isPersisted() {
		return persisted;
	}

	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	public boolean isLargeDocument() {
		return largeDocument;
	}

	public void setLargeDocument(boolean largeDocument) {
		this.largeDocument = largeDocument;
	}

	public String toString() {
		return internalId + " " + docType + " " + conversationId;
	}
}
