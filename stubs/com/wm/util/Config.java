// Stand-in for the host server's properties (com.wm.util.Config): the JVM's system properties.
package com.wm.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Config {

	public static String getProperty(String key) {
		return System.getProperty(key);
	}

	public static String getProperty(String def, String key) {
		return System.getProperty(key, def);
	}

	public static InetAddress getLocalHost() throws UnknownHostException {
		return InetAddress.getLocalHost();
	}
}
