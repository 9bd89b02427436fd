// Stand-in for the host server's journal log (com.wm.util.JournalLogger): writes to standard error.
package com.wm.util;

public class JournalLogger {

	public static void registerComponent(String componentId, String displayName) {
	}

	public static void registerFacility(String componentId, String code, String name) {
	}

	public static void log(int msgId, int facility, Throwable t) {
		System.err.println("[" + facility + "." + msgId + "] " + t);
	}

	public static void logError(int msgId, int facility, Throwable t) {
		log(msgId, facility, t);
	}
}
