// Stand-in for the shared standards library's log (com.wm.estd.common.log.EstdLog): standard error, up to the level of the estd.log.level property (1, errors, by default).
package com.wm.estd.common.log;

public class EstdLog {

	private static final int INFO = 5;

	private static boolean enabled(int level) {
		return level <= Integer.getInteger("estd.log.level", 1);
	}

	public static void methodStart(String module, int level) {
		if (enabled(level)) {
			log("start " + caller(), level, module);
		}
	}

	public static void methodEnd(String module, int level) {
		if (enabled(level)) {
			log("end " + caller(), level, module);
		}
	}

	private static String caller() {
		StackTraceElement frame = new Throwable().getStackTrace()[2];
		return frame.getClassName() + "." + frame.getMethodName();
	}

	public static void log(String msg) {
		log(msg, INFO, null);
	}

	public static void log(String msg, String module) {
		log(msg, INFO, module);
	}

	public static void log(String msg, int level, String module) {
		log(msg, level, module, null);
	}

	public static void log(String msg, int level, String module, Throwable t) {
		if (enabled(level)) {
			System.err.println("[" + module + "] " + level + " " + msg + (t == null ? "" : " (" + t + ")"));
		}
	}
}
