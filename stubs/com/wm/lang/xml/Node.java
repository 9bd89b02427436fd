// Stand-in for the host server's XML node (com.wm.lang.xml.Node), over the JDK's DOM.
package com.wm.lang.xml;

public class Node {

	protected final org.w3c.dom.Node dom;

	public Node(org.w3c.dom.Node dom) {
		this.dom = dom;
	}

	public org.w3c.dom.Node getDomNode() {
		return dom;
	}

	public String getLocalName() {
		return dom.getLocalName() != null ? dom.getLocalName() : dom.getNodeName();
	}
}
