// Stand-in for the host server's XML document (com.wm.lang.xml.Document), parsed by the JDK's DOM.
package com.wm.lang.xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Document extends Node {

	public Document(String xmlText, URL base, String encoding, boolean validate, boolean namespaces)
			throws WMDocumentException, IOException {
		super(parse(xmlText, namespaces));
	}

	public Document(org.w3c.dom.Document dom) {
		super(dom);
	}

	private static org.w3c.dom.Document parse(String xmlText, boolean namespaces) throws WMDocumentException, IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(namespaces);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlText)));
		} catch (SAXException | ParserConfigurationException e) {
			throw new WMDocumentException(e.getMessage());
		}
	}

	public Node getFirstElement() {
		return new Node(((org.w3c.dom.Document) dom).getDocumentElement());
	}
}
