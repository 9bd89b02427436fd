// Stand-in for the process runtime's document dispatcher (com.wm.app.prt.tn.TNDispatcher): matches a document to a model of the model store.
package com.wm.app.prt.tn;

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

	/** The match of the document's type, or null when no enabled model takes it. */
	public static MatchResult matchBizDoc(BizDocEnvelope doc, String useThisMid, boolean requireStart) {
		String type = doc.getDocType() == null ? null : doc.getDocType().getName();
		ProcessModelStore.Model model = ProcessModelStore.match(type, useThisMid);
		return model == null ? null : new MatchResult(new BizDocEvent(model.id, 1));
	}
}
