// Part of the stand-in host's pub.xml and pub.schema services: XML <-> pipeline documents ("@name" attributes, "*body" text, repeated elements as arrays) and validation against the XML Schema a record keeps in its node.ndf.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;
import com.wm.util.Values;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class XmlDocuments {

	public static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return new Document(factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
	}

	/** {rootName: root} of a document node, or the element's own value. */
	public static IData toDocument(com.wm.lang.xml.Node node) {
		Node dom = node.getDomNode();
		Element root = dom instanceof org.w3c.dom.Document ? ((org.w3c.dom.Document) dom).getDocumentElement() : (Element) dom;
		IData document = IDataFactory.create();
		ValuesEmulator.put(document, root.getTagName(), value(root));
		return document;
	}

	private static Object value(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		Map<String, List<Object>> children = new LinkedHashMap<String, List<Object>>();
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				children.computeIfAbsent(((Element) child).getTagName(), k -> new ArrayList<Object>()).add(value((Element) child));
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		if (children.isEmpty() && attributes.getLength() == 0) {
			return text.toString();
		}
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			cursor.insertAfter("@" + attribute.getName(), attribute.getValue());
		}
		for (Map.Entry<String, List<Object>> entry : children.entrySet()) {
			List<Object> list = entry.getValue();
			boolean strings = list.stream().allMatch(v -> v instanceof String);
			cursor.insertAfter(entry.getKey(), list.size() == 1 ? list.get(0) : list.toArray(strings ? new String[0] : new IData[0]));
		}
		if (text.toString().trim().length() > 0) {
			cursor.insertAfter("*body", text.toString());
		}
		return data;
	}

	/**
	 * The XML text of a document: top-level "@" keys go into the declaration, nsDecls
	 * {prefix: uri} onto the root element.
	 */
	public static String toXml(IData document, IData nsDecls, boolean encode, IData dtdHeaderInfo) {
		StringBuilder out = new StringBuilder();
		StringBuilder declaration = new StringBuilder();
		IDataCursor cursor = document.getCursor();
		while (cursor.next()) {
			if (cursor.getKey().startsWith("@")) {
				declaration.append(' ').append(cursor.getKey().substring(1)).append("=\"").append(cursor.getValue()).append('"');
			}
		}
		if (declaration.length() > 0) {
			out.append("<?xml version=\"1.0\"").append(declaration.toString().replace(" version=\"1.0\"", "")).append("?>\n");
		}
		// Only rootLocalName and systemID reach the DOCTYPE line; any publicID in dtdHeaderInfo is
		// ignored in this stub, whereas pub.xml:documentToXMLString writes a PUBLIC identifier
		// when one is given.
		if (dtdHeaderInfo != null) {
			out.append("<!DOCTYPE ").append(ValuesEmulator.getString(dtdHeaderInfo, "rootLocalName")).append(" SYSTEM \"")
					.append(ValuesEmulator.getString(dtdHeaderInfo, "systemID")).append("\">\n");
		}
		cursor = document.getCursor();
		while (cursor.next()) {
			if (!cursor.getKey().startsWith("@")) {
				element(out, cursor.getKey(), cursor.getValue(), nsDecls, encode);
				nsDecls = null;
			}
		}
		return out.toString();
	}

	private static void element(StringBuilder out, String name, Object value, IData nsDecls, boolean encode) {
		if (value instanceof Object[]) {
			for (Object item : (Object[]) value) {
				element(out, name, item, nsDecls, encode);
			}
			return;
		}
		out.append('<').append(name);
		IDataCursor ns = nsDecls == null ? null : nsDecls.getCursor();
		while (ns != null && ns.next()) {
			out.append(" xmlns").append(ns.getKey().isEmpty() ? "" : ":" + ns.getKey()).append("=\"").append(text(ns.getValue(), true)).append('"');
		}
		StringBuilder content = new StringBuilder();
		if (value instanceof IData) {
			IDataCursor cursor = ((IData) value).getCursor();
			while (cursor.next()) {
				String key = cursor.getKey();
				if (key.startsWith("@")) {
					out.append(' ').append(key.substring(1)).append("=\"").append(text(cursor.getValue(), true)).append('"');
				} else if (key.equals("*body")) {
					content.append(text(cursor.getValue(), encode));
				} else {
					element(content, key, cursor.getValue(), null, encode);
				}
			}
		} else if (value != null) {
			content.append(text(value, encode));
		}
		out.append('>').append(content).append("</").append(name).append('>');
	}

	private static String text(Object value, boolean encode) {
		String text = String.valueOf(value);
		return encode ? text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") : text;
	}

	/** The errors of the XML against the record's schema, at most maxErrors; none when valid. */
	public static Values[] validate(String xml, File schema, int maxErrors) throws Exception {
		List<Values> errors = new ArrayList<Values>();
		Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema).newValidator();
		validator.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			// Each error here holds only errorMessage and lineNumber, while the errors of
			// pub.schema:validate also carry pathName and errorCode.
			public void error(SAXParseException e) {
				if (errors.size() < maxErrors) {
					errors.add(new Values(new Object[][] { { "errorMessage", e.getMessage() },
							{ "lineNumber", String.valueOf(e.getLineNumber()) } }));
				}
			}

			public void fatalError(SAXParseException e) {
				error(e);
			}
		});
		try {
			validator.validate(new StreamSource(new StringReader(xml)));
		} catch (SAXParseException e) {
			// not well-formed: already counted by fatalError
		}
		return errors.toArray(new Values[0]);
	}
}
