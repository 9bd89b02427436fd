// Stand-in for the host server (com.wm.app.b2b.server.Server): starts the package and runs its services from the command line.
package com.wm.app.b2b.server;

import com.wm.app.prt.PRTServices;
import com.wm.app.prt.ProcessModelStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IDataFactory;
import com.wm.estd.rosettaNet.rnif20.RNIF20Transport;
import com.wm.estd.rosettaNet.transport.TransportRegistory;
import com.wm.net.HttpHeader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Header;
import javax.mail.internet.MimeMessage;

/**
 * Server [--data FILE] [--port N] [--smtp N] [SERVICE PIPELINE_FILE]... run from the server home (the repo
 * root): starts the package, runs each service on the pipeline that the ones before it left, with
 * its pipeline file's entries put over it, and prints the resulting pipeline, then lets the
 * running processes end and shuts the package down; with --port it serves HTTP, with --smtp it
 * accepts mail, on 127.0.0.1 until stopped.
 */
public class Server {

	/** The package's start-up and shut-down services, as its manifest names them. */
	static final String PACKAGE_CLASS = "wm.estd.rosettaNet.bootStrap";

	/** The service that the e-mail listener hands each message to. */
	static final String MAIL_SERVICE = "pub.estd.rosettaNet:receive";

	private static final ExecutorService MAIL_LISTENER = Executors.newCachedThreadPool();

	/** The server's resource folders. */
	public static class Resources {

		public File getCachingDir() {
			File dir = new File("config/Caching");
			dir.mkdirs();
			return dir;
		}
	}

	public static Resources getResources() {
		return new Resources();
	}

	public static void main(String[] args) throws Exception {
		int status = 0;
		int first = 0;
		String port = null;
		String smtp = null;
		for (; first + 1 < args.length && args[first].startsWith("--"); first += 2) {
			if (args[first].equals("--data")) {
				loadData(PipelineXml.read(new File(args[first + 1])));
			} else if (args[first].equals("--port")) {
				port = args[first + 1];
			} else if (args[first].equals("--smtp")) {
				smtp = args[first + 1];
			}
		}
		startPackage();
		if (port != null) {
			listen(Integer.parseInt(port));
		}
		if (smtp != null) {
			listenMail(Integer.parseInt(smtp));
		}
		// as the steps of a flow: each service runs on what the ones before left, its file's entries put over it
		IData pipeline = IDataFactory.create();
		for (int i = first; i + 1 < args.length; i += 2) {
			IDataUtil.merge(PipelineXml.read(new File(args[i + 1])), pipeline);
			try {
				Service.doInvoke(NSName.create(args[i]), pipeline);
				System.out.print(PipelineXml.write(pipeline));
			} catch (Exception e) {
				System.err.println(args[i] + ": " + e.getMessage());
				status = 1;
			}
		}
		if (port != null || smtp != null) {
			// serves until stopped
			Thread.currentThread().join();
		}
		PRTServices.awaitProcesses();
		packageHook("shutDown");
		System.exit(status);
	}

	/** Serves POST /invoke/folder/service on 127.0.0.1:port. */
	public static void listen(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/invoke/", Server::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/**
	 * POST /invoke/folder/service: the service runs with the request body as contentStream, the
	 * content type and the request headers in its invoke state, and answers with what it set as
	 * the response (200 and nothing when it set none). A failing service answers 500 with its
	 * pipeline.
	 */
	private static void serve(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/invoke/".length()).split("/");
		HttpHeader header = new HttpHeader(0);
		exchange.getRequestHeaders().forEach((name, values) -> header.setField(name, String.join(", ", values)));
		HTTPState http = new HTTPState();
		http.setRequestHeader(header);
		http.setLocalHost(exchange.getLocalAddress().getHostString());
		http.setRemoteHost(exchange.getRemoteAddress().getHostString());
		IData pipeline = IDataFactory.create();
		InvokeState state = request(pipeline, exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("Content-Type"), http);
		int code;
		byte[] body;
		try {
			Service.doInvoke(NSName.create(path[0] + ":" + path[1]), pipeline);
			code = state.responseCode == null ? 200 : Integer.parseInt(state.responseCode);
			body = state.response == null ? new byte[0] : state.response;
		} catch (Exception e) {
			System.err.println(path[0] + ":" + path[1] + ": " + e.getMessage());
			code = 500;
			body = PipelineXml.write(pipeline).getBytes(StandardCharsets.UTF_8);
			state.responseContentType = "text/xml";
		}
		if (state.responseContentType != null) {
			exchange.getResponseHeaders().set("Content-Type", state.responseContentType);
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Accepts mail over SMTP on 127.0.0.1:port, as the server's e-mail listener: each message lands
	 * in its recipient's mailbox and, on a thread of its own, goes to pub.estd.rosettaNet:receive.
	 */
	public static void listenMail(int port) {
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		MessageDeliveryHandler mailbox = mail.getUserManager().getMessageDeliveryHandler();
		mail.getUserManager().setMessageDeliveryHandler((message, to) -> {
			if (to == message.getToAddresses().get(0)) {
				MimeMessage received = message.getMessage();
				MAIL_LISTENER.execute(() -> receiveMail(received));
			}
			return mailbox.handle(message, to);
		});
		mail.start();
	}

	/**
	 * Runs the receive service with the mail's body as contentStream, its content type in the
	 * invoke state and, as the transport's protocol info, {protocol "EMAIL", email: the mail's
	 * headers}. A failing service prints its message to standard error.
	 */
	private static void receiveMail(MimeMessage message) {
		try {
			IData headers = IDataFactory.create();
			for (Enumeration<Header> all = message.getAllHeaders(); all.hasMoreElements();) {
				Header header = all.nextElement();
				ValuesEmulator.put(headers, header.getName(), header.getValue());
			}
			IData transport = IDataFactory.create();
			ValuesEmulator.put(transport, "protocol", "EMAIL");
			ValuesEmulator.put(transport, "email", headers);
			IData pipeline = IDataFactory.create();
			request(pipeline, message.getRawInputStream(), message.getContentType(), name -> "transport".equals(name) ? transport : null);
			Service.doInvoke(NSName.create(MAIL_SERVICE), pipeline);
		} catch (Exception e) {
			System.err.println(MAIL_SERVICE + ": " + e.getMessage());
		}
	}

	/**
	 * A request as a listener hands it to a service: its content as the pipeline's contentStream,
	 * its content type and protocol info in a new invoke state of this thread, which is returned.
	 */
	private static InvokeState request(IData pipeline, InputStream content, String contentType, ProtocolInfoIf protocolInfo) {
		ValuesEmulator.put(pipeline, "contentStream", content);
		InvokeState state = new InvokeState();
		InvokeState.setCurrentState(state);
		state.getContentInfo().setContentTypeString(contentType);
		state.setProtocolInfoIf(protocolInfo);
		return state;
	}

	/**
	 * Seeds the partner server and process runtime: each profile (TPInfo layout), agreement
	 * (agreementID, senderId, receiverId, status, dataSchema, data), docType (id, name, root,
	 * processVersion, and the SenderID, ReceiverID and ConversationID queries) and model (id,
	 * docType, step...).
	 */
	public static void loadData(IData data) throws Exception {
		for (IData profile : all(data, "profile")) {
			ProfileStore.add(profile);
		}
		for (IData agreement : all(data, "agreement")) {
			TPAStore.add(new TPA(ValuesEmulator.getString(agreement, "agreementID"), ValuesEmulator.getString(agreement, "senderId"),
					ValuesEmulator.getString(agreement, "receiverId"), ValuesEmulator.getString(agreement, "status"),
					ValuesEmulator.getString(agreement, "dataSchema"), (IData) ValuesEmulator.get(agreement, "data")));
		}
		for (IData docType : all(data, "docType")) {
			XMLDocType type = new XMLDocType();
			type.setId(ValuesEmulator.getString(docType, "id"));
			type.setName(ValuesEmulator.getString(docType, "name"));
			type.setDocType(ValuesEmulator.getString(docType, "root"));
			if (ValuesEmulator.get(docType, "processVersion") != null) {
				type.setPipelineMatchIData(new Values(new Object[][] { { "processVersion", ValuesEmulator.get(docType, "processVersion") } }));
			}
			for (String attribute : new String[] { "SenderID", "ReceiverID", "ConversationID" }) {
				if (ValuesEmulator.get(docType, attribute) != null) {
					type.setEnvelopeData(attribute, ValuesEmulator.getString(docType, attribute));
				}
			}
			BizDocTypeStore.put(type);
		}
		for (IData model : all(data, "model")) {
			ProcessModelStore.add(PRTServices.model(model, PRTServices.DATA_PACKAGE));
		}
	}

	private static IData[] all(IData data, String key) {
		Object value = ValuesEmulator.get(data, key);
		return value instanceof IData ? new IData[] { (IData) value } : value == null ? new IData[0] : (IData[]) value;
	}

	/** Loads the package as the server does: after the RNIF package, which registers its transport. */
	public static void startPackage() throws Exception {
		// the server home's folder for packages to install
		new File("replicate/inbound").mkdirs();
		TransportRegistory.getRegistory().addTransport("RNIF 2.0", RNIF20Transport.class);
		packageHook("startUp");
	}

	private static void packageHook(String name) throws Exception {
		Class.forName(PACKAGE_CLASS).getMethod(name, Values.class).invoke(null, new Values());
	}
}
