// Stand-in for the process runtime's services that the package invokes by name (pub.prt.*, wm.prt.monitor).
package com.wm.app.prt;

import com.wm.app.b2b.server.PipelineXml;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PRTServices {

	private static final List<IData> ACTIVITY_LOG = new CopyOnWriteArrayList<IData>();

	/** The activity log's entries: FullMessage, EntryType, relatedConversationId, key, parms. */
	public static List<IData> getActivityLog() {
		return ACTIVITY_LOG;
	}

	public static void register() {
		Service.register("pub.prt.log:logActivityMessages", PRTServices::logActivity);
		Service.register("pub.prt.admin:scanPackage", PRTServices::scanPackage);
		Service.register("wm.prt.monitor:setModelEnabled", PRTServices::setModelEnabled);
	}

	private static void logActivity(IData pipeline) {
		IData entry = IDataFactory.create();
		for (String key : new String[] { "FullMessage", "EntryType", "relatedConversationId", "key", "parms" }) {
			ValuesEmulator.put(entry, key, ValuesEmulator.get(pipeline, key));
		}
		ACTIVITY_LOG.add(entry);
	}

	/**
	 * Loads the models of packages/P/models/*.xml (id, docType, step...) into the model store,
	 * disabled, and names them as fragments "a.b.1" of model "a/b".
	 */
	private static void scanPackage(IData pipeline) throws Exception {
		List<String> added = new ArrayList<String>();
		List<String> existing = new ArrayList<String>();
		File[] files = new File("packages/" + ValuesEmulator.getString(pipeline, "Package") + "/models").listFiles((d, n) -> n.endsWith(".xml"));
		for (int i = 0; files != null && i < files.length; i++) {
			ProcessModelStore.Model model = model(PipelineXml.read(files[i]));
			(ProcessModelStore.get(model.id) == null ? added : existing).add(model.id.replace('/', '.') + ".1");
			if (ProcessModelStore.get(model.id) == null) {
				model.enabled = false;
				ProcessModelStore.add(model);
			}
		}
		ValuesEmulator.put(pipeline, "NewFragments", added.toArray(new String[0]));
		ValuesEmulator.put(pipeline, "ExistingFragments", existing.toArray(new String[0]));
	}

	/** A model from its pipeline form: id, docType and its steps' services in order. */
	public static ProcessModelStore.Model model(IData data) {
		Object steps = ValuesEmulator.get(data, "step");
		return new ProcessModelStore.Model(ValuesEmulator.getString(data, "id"), ValuesEmulator.getString(data, "docType"),
				steps instanceof String ? new String[] { (String) steps } : steps == null ? new String[0] : (String[]) steps);
	}

	private static void setModelEnabled(IData pipeline) {
		ProcessModelStore.Model model = ProcessModelStore.get(ValuesEmulator.getString(pipeline, "EnableModelID"));
		if (model == null) {
			ValuesEmulator.put(pipeline, "status", "FAILURE");
			ValuesEmulator.put(pipeline, "message", "No model " + ValuesEmulator.getString(pipeline, "EnableModelID"));
		} else {
			model.enabled = true;
			ValuesEmulator.put(pipeline, "status", "SUCCESS");
		}
	}
}
