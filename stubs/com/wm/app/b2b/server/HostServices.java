// Part of the stand-in host: its own services that the package invokes by name (pub.xml, pub.schema, wm.server).
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.xml.Node;
import com.wm.util.Values;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class HostServices {

	private static final Map<String, IData> MENUS = new ConcurrentHashMap<String, IData>();

	/** The administration menu added under this name, or null. */
	public static IData getMenu(String name) {
		return MENUS.get(name);
	}

	static void register() {
		Service.register("pub.xml:xmlStringToXMLNode", p -> ValuesEmulator.put(p, "node", XmlDocuments.parse(ValuesEmulator.getString(p, "xmldata"))));
		Service.register("pub.xml:xmlNodeToDocument", p -> ValuesEmulator.put(p, "document", XmlDocuments.toDocument((Node) ValuesEmulator.get(p, "node"))));
		Service.register("pub.xml:documentToXMLString", p -> ValuesEmulator.put(p, "xmldata", XmlDocuments.toXml((IData) ValuesEmulator.get(p, "document"),
				(IData) ValuesEmulator.get(p, "nsDecls"), !"false".equals(ValuesEmulator.getString(p, "encode")), (IData) ValuesEmulator.get(p, "dtdHeaderInfo"))));
		Service.register("pub.xml:getXMLNodeIterator", HostServices::nodeIterator);
		Service.register("pub.xml:getNextXMLNode", HostServices::nextNode);
		Service.register("pub.schema:validate", HostServices::validate);
		Service.register("wm.server.ui:addMenu", p -> MENUS.put(ValuesEmulator.getString(p, "name"), copy(p)));
		Service.register("wm.server.ui:removeMenu", p -> MENUS.remove(ValuesEmulator.getString(p, "name")));
		// This stub answers only with version, which is 9.0 unless the watt.server.version system
		// property is set; the host server reports the running server's own attributes.
		Service.register("wm.server.query.adminui:getSystemAttributes", p -> ValuesEmulator.put(p, "version", System.getProperty("watt.server.version", "9.0")));
		Service.register("wm.server.packages:packageInstall", HostServices::packageInstall);
		Service.register("pub.flow:setResponseCode", p -> InvokeState.getCurrentState().responseCode = ValuesEmulator.getString(p, "responseCode"));
		Service.register("pub.flow:setResponse", HostServices::setResponse);
		Service.register("pub.client:http", HostServices::http);
		// The package name in the pipeline is ignored here: every package under the packages
		// folder is loaded again, where the host server reloads only the package it is given.
		Service.register("wm.server.packages.adminui:packageReload", p -> Namespace.current().load(new File("packages")));
	}

	private static IData copy(IData pipeline) {
		IData copy = IDataFactory.create();
		IDataUtil.merge(pipeline, copy);
		return copy;
	}

	/** An iterator over the node's elements in document order. */
	private static void nodeIterator(IData pipeline) {
		org.w3c.dom.Node dom = ((Node) ValuesEmulator.get(pipeline, "node")).getDomNode();
		List<Element> elements = new ArrayList<Element>();
		org.w3c.dom.NodeList all = (dom instanceof org.w3c.dom.Document ? ((org.w3c.dom.Document) dom).getDocumentElement() : (Element) dom)
				.getElementsByTagName("*");
		elements.add(dom instanceof org.w3c.dom.Document ? ((org.w3c.dom.Document) dom).getDocumentElement() : (Element) dom);
		for (int i = 0; i < all.getLength(); i++) {
			elements.add((Element) all.item(i));
		}
		ValuesEmulator.put(pipeline, "iterator", elements.iterator());
	}

	/** next: {name, node} of the iterator's next element, absent at the end. */
	private static void nextNode(IData pipeline) {
		Iterator<?> iterator = (Iterator<?>) ValuesEmulator.get(pipeline, "iterator");
		ValuesEmulator.remove(pipeline, "next");
		if (iterator.hasNext()) {
			Element element = (Element) iterator.next();
			ValuesEmulator.put(pipeline, "next", new Values(new Object[][] { { "name", element.getTagName() }, { "node", new Node(element) } }));
		}
	}

	/** Validates a node, or a document below its root, against the record named by conformsTo. */
	private static void validate(IData pipeline) throws Exception {
		String record = ValuesEmulator.getString(pipeline, "conformsTo");
		File schema = Namespace.current().getRecordFile(record);
		if (schema == null) {
			throw new ServiceException("No document type " + record);
		}
		Object object = ValuesEmulator.get(pipeline, "object");
		String xml;
		if (object instanceof Node) {
			StringWriter text = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(((Node) object).getDomNode()), new StreamResult(text));
			xml = text.toString();
		} else {
			// a document is the content of the record's root element
			NSRecord node = (NSRecord) Namespace.current().getNode(record);
			xml = XmlDocuments.toXml(new Values(new Object[][] { { node.getField(0).getName(), object } }), null, true, null);
		}
		String max = ValuesEmulator.getString(pipeline, "maxErrors");
		Values[] errors = XmlDocuments.validate(xml, schema, max == null ? Integer.MAX_VALUE : Integer.parseInt(max));
		if (errors.length > 0 && "true".equals(ValuesEmulator.getString(pipeline, "failIfInvalid"))) {
			throw new ServiceException("Not a valid " + record + ": " + errors[0]);
		}
		ValuesEmulator.put(pipeline, "isValid", String.valueOf(errors.length == 0));
		ValuesEmulator.put(pipeline, "errors", errors);
	}

	/** The answer to the request being served: response (text or bytes) and its contentType. */
	private static void setResponse(IData pipeline) {
		InvokeState state = InvokeState.getCurrentState();
		Object response = ValuesEmulator.get(pipeline, "response");
		state.response = response instanceof byte[] ? (byte[]) response : String.valueOf(response).getBytes(StandardCharsets.UTF_8);
		state.responseContentType = ValuesEmulator.getString(pipeline, "contentType");
	}

	/**
	 * Sends an HTTP request: url, method, data {bytes | stream | string}, auth {user, pass},
	 * headers; gives header {status, statusMessage}, headers and body {bytes}.
	 */
	private static void http(IData pipeline) throws Exception {
		IData data = (IData) ValuesEmulator.get(pipeline, "data");
		Object bytes = data == null ? null : ValuesEmulator.get(data, "bytes");
		Object stream = data == null ? null : ValuesEmulator.get(data, "stream");
		Object string = data == null ? null : ValuesEmulator.get(data, "string");
		byte[] body = bytes != null ? (byte[]) bytes : stream != null ? ((InputStream) stream).readAllBytes()
				: string != null ? ((String) string).getBytes(StandardCharsets.UTF_8) : new byte[0];
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ValuesEmulator.getString(pipeline, "url")))
				.method(ValuesEmulator.getString(pipeline, "method").toUpperCase(), HttpRequest.BodyPublishers.ofByteArray(body));
		IData headers = (IData) ValuesEmulator.get(pipeline, "headers");
		IDataCursor cursor = headers == null ? null : headers.getCursor();
		while (cursor != null && cursor.next()) {
			request.header(cursor.getKey(), String.valueOf(cursor.getValue()));
		}
		IData auth = (IData) ValuesEmulator.get(pipeline, "auth");
		if (auth != null && ValuesEmulator.getString(auth, "user") != null) {
			String credentials = ValuesEmulator.getString(auth, "user") + ":" + Objects.toString(ValuesEmulator.getString(auth, "pass"), "");
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		HttpResponse<byte[]> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		IData responseHeaders = IDataFactory.create();
		response.headers().map().forEach((name, values) -> ValuesEmulator.put(responseHeaders, name, String.join(", ", values)));
		ValuesEmulator.put(pipeline, "header", new Values(new Object[][] { { "status", String.valueOf(response.statusCode()) },
				{ "statusMessage", response.statusCode() < 400 ? "OK" : "Error" } }));
		ValuesEmulator.put(pipeline, "headers", responseHeaders);
		ValuesEmulator.put(pipeline, "body", new Values(new Object[][] { { "bytes", response.body() } }));
		ValuesEmulator.put(pipeline, "encodedURL", response.uri().toString());
	}

	/** Unpacks replicate/inbound/NAME.zip into packages/NAME and loads its namespace. */
	private static void packageInstall(IData pipeline) throws Exception {
		String file = ValuesEmulator.getString(pipeline, "file");
		Path target = new File("packages", file.replaceAll("\\.zip$", "")).toPath().toAbsolutePath().normalize();
		try (ZipFile zip = new ZipFile(new File("replicate/inbound", file))) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				Path out = target.resolve(entry.getName()).normalize();
				if (!out.startsWith(target)) {
					throw new ServiceException("Entry out of the package: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(out);
				} else {
					Files.createDirectories(out.getParent());
					try (InputStream in = zip.getInputStream(entry)) {
						Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		Namespace.current().load(new File("packages"));
	}
}
