// Stand-in for the host server's document query (com.wm.lang.xql.TreeExpression): an XPath over the XML text it is given.
package com.wm.lang.xql;

import com.wm.lang.widl.WattException;

import java.io.StringReader;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TreeExpression {

	private final String query;

	public TreeExpression(String query) {
		this.query = query;
	}

	/** The text of each match, or null when nothing matches. */
	public String[] getStringArray(String xml) throws WattException {
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		try {
			NodeList found = (NodeList) XPathFactory.newInstance().newXPath().evaluate(query,
					new InputSource(new StringReader(xml)), XPathConstants.NODESET);
			String[] out = new String[found.getLength()];
			for (int i = 0; i < out.length; i++) {
				out[i] = found.item(i).getTextContent();
			}
			return out.length == 0 ? null : out;
		} catch (XPathExpressionException e) {
			throw new WattException(e.getMessage());
		}
	}
}
