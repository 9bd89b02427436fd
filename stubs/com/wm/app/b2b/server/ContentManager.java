// Stand-in for the host server's content handlers (com.wm.app.b2b.server.ContentManager): "text/xml" parses the body into a node.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class ContentManager {

	/**
	 * Only text/xml has a handler in this stub, and any other type gives null, unlike the host
	 * server, which also has handlers for other types such as application/x-www-form-urlencoded.
	 */
	public static ContentHandler getHandler(String mimeType) {
		return "text/xml".equals(mimeType) ? ContentManager::xml : null;
	}

	/** Reads Content-Length bytes of the request (all when unknown) into "node". */
	private static IData xml(InputStream in, InvokeState state) throws IOException {
		ProtocolInfoIf protocol = state.getProtocolInfoIf();
		Object header = protocol == null ? null : protocol.getProtocolProperty("Req_Header");
		String length = header instanceof com.wm.net.HttpHeader ? ((com.wm.net.HttpHeader) header).getFieldValue("Content-Length") : null;
		byte[] body = length == null ? in.readAllBytes() : in.readNBytes(Integer.parseInt(length.trim()));
		IData out = IDataFactory.create();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			ValuesEmulator.put(out, "node", new Document(factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body))));
		} catch (Exception e) {
			throw new IOException("Not an XML document: " + e.getMessage(), e);
		}
		return out;
	}
}
