// Stand-in for the host server's MIME set-up (com.wm.net.mime.DataContentHandlerFactory_WM): javax.activation's own handlers serve.
package com.wm.net.mime;

public class DataContentHandlerFactory_WM {

	public static void init() {
	}
}
