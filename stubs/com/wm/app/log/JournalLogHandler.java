// Stand-in for the host server's journal log handler (com.wm.app.log.JournalLogHandler).
package com.wm.app.log;

import java.util.Map;

public abstract class JournalLogHandler {

	/** Component id to its facility codes. */
	public abstract Map getFilterProductIds();
}
