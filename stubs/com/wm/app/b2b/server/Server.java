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
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.io.File;

/**
 * Server [--data FILE] [--port N] [SERVICE PIPELINE_FILE]... run from the server home (the repo
 * root): starts the package, runs each service on its pipeline file and prints the resulting
 * pipeline, then shuts the package down.
 */
public class Server {

	/** The package's start-up and shut-down services, as its manifest names them. */
	static final String PACKAGE_CLASS = "wm.estd.rosettaNet.bootStrap";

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
		for (; first + 1 < args.length && args[first].startsWith("--"); first += 2) {
			if (args[first].equals("--data")) {
				loadData(PipelineXml.read(new File(args[first + 1])));
			}
		}
		// the server home's folder for packages to install
		new File("replicate/inbound").mkdirs();
		packageHook("startUp");
		for (int i = first; i + 1 < args.length; i += 2) {
			IData pipeline = PipelineXml.read(new File(args[i + 1]));
			try {
				Service.doInvoke(NSName.create(args[i]), pipeline);
				System.out.print(PipelineXml.write(pipeline));
			} catch (Exception e) {
				System.err.println(args[i] + ": " + e.getMessage());
				status = 1;
			}
		}
		packageHook("shutDown");
		System.exit(status);
	}

	/**
	 * Seeds the partner server and process runtime: each profile (TPInfo layout), agreement
	 * (agreementID, senderId, receiverId, status, dataSchema, data), docType (id, name, root,
	 * processVersion, and the SenderID, ReceiverID and ConversationID queries) and model (id,
	 * docType, step...).
	 */
	static void loadData(IData data) throws Exception {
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
			ProcessModelStore.add(PRTServices.model(model));
		}
	}

	private static IData[] all(IData data, String key) {
		Object value = ValuesEmulator.get(data, key);
		return value instanceof IData ? new IData[] { (IData) value } : value == null ? new IData[0] : (IData[]) value;
	}

	private static void packageHook(String name) throws Exception {
		Class.forName(PACKAGE_CLASS).getMethod(name, Values.class).invoke(null, new Values());
	}
}
