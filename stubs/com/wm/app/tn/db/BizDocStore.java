// Stand-in for the partner server's document store (com.wm.app.tn.db.BizDocStore): in memory, with each document's status.
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BizDocStore {

	private static final Map<String, BizDocEnvelope> DOCS = new ConcurrentHashMap<String, BizDocEnvelope>();
	private static final Map<String, String> STATUS = new ConcurrentHashMap<String, String>();

	public static void persist(BizDocEnvelope doc) {
		DOCS.put(doc.getInternalId(), doc);
		doc.setPersisted(true);
	}

	public static BizDocEnvelope getDocument(String internalId) {
		return DOCS.get(internalId);
	}

	public static List<BizDocEnvelope> getDocuments() {
		return new ArrayList<BizDocEnvelope>(DOCS.values());
	}

	public static String getStatus(String internalId) {
		return STATUS.get(internalId);
	}

	/**
	 * This stub ignores userStatus and keeps only the system status, while the partner server
	 * records both statuses.
	 */
	public static void changeStatus(BizDocEnvelope doc, String status, String userStatus) throws DatastoreException {
		if (!DOCS.containsKey(doc.getInternalId())) {
			throw new DatastoreException("Document " + doc.getInternalId() + " is not stored");
		}
		STATUS.put(doc.getInternalId(), status);
	}
}
