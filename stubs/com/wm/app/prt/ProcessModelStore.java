// Stand-in for the process runtime's model store: each model names the document type that starts it and the services its steps run, in order.
package com.wm.app.prt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessModelStore {

	public static class Model {

		public final String id;
		public final String startDocType;
		public final String[] steps;
		/** The package the model belongs to, whose service calls its steps. */
		public final String pkg;
		public volatile boolean enabled = true;

		public Model(String id, String startDocType, String[] steps, String pkg) {
			this.id = id;
			this.startDocType = startDocType;
			this.steps = steps;
			this.pkg = pkg;
		}
	}

	private static final List<Model> MODELS = new CopyOnWriteArrayList<Model>();

	public static void add(Model model) {
		MODELS.add(model);
	}

	public static Model get(String id) {
		for (Model model : MODELS) {
			if (model.id.equals(id)) {
				return model;
			}
		}
		return null;
	}

	/** The enabled model started by this document type, or the given model when it is enabled. */
	public static Model match(String docTypeName, String useThisModel) {
		for (Model model : MODELS) {
			if (model.enabled && (useThisModel != null ? model.id.equals(useThisModel) : model.startDocType.equals(docTypeName))) {
				return model;
			}
		}
		return null;
	}
}
