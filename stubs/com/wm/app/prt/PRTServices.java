// Stand-in for the process runtime's services that the package invokes by name (pub.prt.*, wm.prt.monitor).
package com.wm.app.prt;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PipelineXml;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.prt.tn.TNDispatcher;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PRTServices {

	private static final List<IData> ACTIVITY_LOG = new CopyOnWriteArrayList<IData>();

	/** The activity log's entries: FullMessage, EntryType, relatedConversationId, key, parms. */
	public static List<IData> getActivityLog() {
		return ACTIVITY_LOG;
	}

	/** The package of the models that --data seeds. */
	public static final String DATA_PACKAGE = "Default";

	/** The threads of the processes started so far. */
	private static final List<Thread> PROCESSES = new CopyOnWriteArrayList<Thread>();

	/** The running process instances by conversation id: ProcessInstanceID and ProcessData. */
	private static final Map<String, IData> INSTANCES = new ConcurrentHashMap<String, IData>();

	/** The model of the instance running this conversation, or null. */
	public static String modelOf(String conversationId) {
		IData instance = conversationId == null ? null : INSTANCES.get(conversationId);
		return instance == null ? null : ValuesEmulator.getString((IData) ValuesEmulator.get(instance, "ProcessData"), "tmdModelId");
	}

	public static void register() {
		Service.register("pub.prt.tn:matchBizDoc", PRTServices::matchBizDoc);
		Service.register("pub.prt.tn:handleBizDoc", PRTServices::handleBizDoc);
		Service.register("pub.prt.tn:getPIDforCID", p -> {
			IData instance = INSTANCES.get(ValuesEmulator.getString(p, "ConversationID"));
			if (instance != null) {
				ValuesEmulator.put(p, "ProcessInstanceID", ValuesEmulator.get(instance, "ProcessInstanceID"));
			}
		});
		Service.register("pub.prt.log:logActivityMessages", PRTServices::logActivity);
		Service.register("pub.prt.admin:scanPackage", PRTServices::scanPackage);
		Service.register("wm.prt.monitor:setModelEnabled", PRTServices::setModelEnabled);
	}

	/** modelId and trackCount of the enabled model that the document's type starts, if any. */
	private static void matchBizDoc(IData pipeline) {
		BizDocEnvelope doc = (BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc");
		TNDispatcher.MatchResult match = TNDispatcher.matchBizDoc(doc, ValuesEmulator.getString(pipeline, "useThisMid"), false);
		if (match != null) {
			ValuesEmulator.put(pipeline, "modelId", match.toEvent().getModelId());
			ValuesEmulator.put(pipeline, "trackCount", match.toEvent().getTrackCount());
		}
	}

	/**
	 * Hands a document to the process of its conversation: a document of a running instance joins
	 * its ProcessData; otherwise the matching model starts an instance whose steps run in order,
	 * on a thread of their own, on one pipeline holding ProcessData and the caller's pipeline.
	 */
	private static void handleBizDoc(IData pipeline) throws ServiceException {
		String conversationId = ValuesEmulator.getString(pipeline, "ConversationID");
		BizDocEnvelope doc = (BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc");
		String docType = doc.getDocType().getName();
		IData running = INSTANCES.get(conversationId);
		if (running != null) {
			IData bizDocs = (IData) ValuesEmulator.get((IData) ValuesEmulator.get((IData) ValuesEmulator.get(running, "ProcessData"), "PRTInternal"), "BizDocs");
			ValuesEmulator.put((IData) ValuesEmulator.get(bizDocs, "___bdid___"), docType, doc.getInternalId());
			return;
		}
		ProcessModelStore.Model model = ProcessModelStore.match(docType, null);
		if (model == null) {
			throw new ServiceException("No enabled process model starts with " + docType);
		}
		String instanceId = UUID.randomUUID().toString();
		IData processData = new Values(new Object[][] {
				{ "PRTInternal", new Values(new Object[][] { { "BizDocs", new Values(new Object[][] { { "___bdid___", new Values(new Object[][] { { docType, doc.getInternalId() } }) } }) } }) },
				{ "ProcessInstanceID", instanceId }, { "tmdModelId", model.id } });
		IData process = IDataFactory.create();
		IDataUtil.merge(pipeline, process);
		ValuesEmulator.remove(process, "ConversationID");
		ValuesEmulator.put(process, "ProcessData", processData);
		ValuesEmulator.put(process, docType, doc.getInternalId());
		INSTANCES.put(conversationId, new Values(new Object[][] { { "ProcessInstanceID", instanceId }, { "ProcessData", processData } }));
		Thread steps = new Thread(() -> {
			// the host runs a step from its process, a service of the model's package
			InvokeState.getCurrentState().getCallStack().push(
					Namespace.current().service(NSName.create(model.id.replace('/', '.') + ":process"), model.pkg));
			String source = "start";
			for (String step : model.steps) {
				ValuesEmulator.put(processData, "tmdSourceStepId", source);
				ValuesEmulator.put(processData, "tmdTargetStepId", step);
				try {
					Service.doInvoke(NSName.create(step), process);
				} catch (Exception e) {
					System.err.println("process " + model.id + " step " + step + ": " + e);
					return;
				}
				source = step;
			}
		}, "process " + model.id + " " + instanceId);
		PROCESSES.add(steps);
		steps.start();
	}

	/** Waits until no process started here is running, those that processes start included. */
	public static void awaitProcesses() throws InterruptedException {
		// a process's step starts the processes it starts before it ends, so they are in the list by then
		for (int i = 0; i < PROCESSES.size(); i++) {
			PROCESSES.get(i).join();
		}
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
		String pkg = ValuesEmulator.getString(pipeline, "Package");
		File[] files = new File("packages/" + pkg + "/models").listFiles((d, n) -> n.endsWith(".xml"));
		for (int i = 0; files != null && i < files.length; i++) {
			ProcessModelStore.Model model = model(PipelineXml.read(files[i]), pkg);
			(ProcessModelStore.get(model.id) == null ? added : existing).add(model.id.replace('/', '.') + ".1");
			if (ProcessModelStore.get(model.id) == null) {
				model.enabled = false;
				ProcessModelStore.add(model);
			}
		}
		ValuesEmulator.put(pipeline, "NewFragments", added.toArray(new String[0]));
		ValuesEmulator.put(pipeline, "ExistingFragments", existing.toArray(new String[0]));
	}

	/** A model of the package from its pipeline form: id, docType and its steps' services in order. */
	public static ProcessModelStore.Model model(IData data, String pkg) {
		Object steps = ValuesEmulator.get(data, "step");
		return new ProcessModelStore.Model(ValuesEmulator.getString(data, "id"), ValuesEmulator.getString(data, "docType"),
				steps instanceof String ? new String[] { (String) steps } : steps == null ? new String[0] : (String[]) steps, pkg);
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
