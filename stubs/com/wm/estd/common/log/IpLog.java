// Stand-in for the shared standards library's debug print (com.wm.estd.common.log.IpLog): standard output.
package com.wm.estd.common.log;

public class IpLog {

	public static void log(String msg) {
		System.out.println(msg);
	}
}
