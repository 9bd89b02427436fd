// Stand-in for the host server's journal log (com.wm.app.b2b.server.JournalLog): no journal handler is installed.
package com.wm.app.b2b.server;

import com.wm.app.log.JournalLogHandler;

public class JournalLog {

	public static JournalLogHandler getHandler() {
		return null;
	}
}
