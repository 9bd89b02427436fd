// Stand-in for the process runtime's document dispatcher (com.wm.app.prt.tn.TNDispatcher): matches a document to a model of the model store.
package com.wm.app.prt.tn;

import com.wm.app.prt.PRTServices;
import com.wm.app.prt.ProcessModelStore;
import com.wm.app.prt.event.BizDocEvent;
import com.wm.app.tn.doc.BizDocEnvelope;

public class TNDispatcher {

	public static class MatchResult {

		private final BizDocEvent event;

		MatchResult(BizDocEvent event) {
			this.event = event;
		}

		public BizDocEvent toEvent() {
			return event;
		}
	}

	/**
	 * The model of the process running the document's conversation, else the enabled model that
	 * the document's type starts; null when there is none.
	 */
	public static MatchResult matchBizDoc(BizDocEnvelope doc, String useThisMid, boolean requireStart) {
		String type = doc.getDocType() == null ? null : doc.getDocType().getName();
		String running = PRTServices.modelOf(doc.getConversationId());
		ProcessModelStore.Model model = ProcessModelStore.match(type, running != null && !requireStart ? running : useThisMid);
		return model == null ? null : new MatchResult(new BizDocEvent(model.id, 1));
	}
}
