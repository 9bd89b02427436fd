// Stand-in for the partner server's XML document type (com.wm.app.tn.doc.XMLDocType): recognised by root element and pipeline-match data.
package com.wm.app.tn.doc;

import com.wm.data.IData;
import com.wm.lang.xql.TreeExpression;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XMLDocType extends BizDocType {

	private String rootTag;
	private IData pipelineMatch;
	private final Map<String, EnvelopeData> envelope = new ConcurrentHashMap<String, EnvelopeData>();

	public String getDocType() {
		return rootTag;
	}

	public void setDocType(String rootTag) {
		this.rootTag = rootTag;
	}

	public IData getPipelineMatchIData() {
		return pipelineMatch;
	}

	public void setPipelineMatchIData(IData pipelineMatch) {
		this.pipelineMatch = pipelineMatch;
	}

	/** Names the query that reads an envelope attribute (SenderID, ConversationID...). */
	public void setEnvelopeData(String attributeId, String query) {
		envelope.put(attributeId, new EnvelopeData(query));
	}

	public EnvelopeData getEnvelopeData(String attributeId) {
		return envelope.get(attributeId);
	}

	public TreeExpression newXqlQuery(String query) {
		return new TreeExpression(query);
	}
}
