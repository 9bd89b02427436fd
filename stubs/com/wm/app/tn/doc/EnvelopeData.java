// Stand-in for the partner server's envelope attribute of a document type (com.wm.app.tn.doc.EnvelopeData): the query that reads it.
package com.wm.app.tn.doc;

public class EnvelopeData {

	private final String query;

	public EnvelopeData(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
}
