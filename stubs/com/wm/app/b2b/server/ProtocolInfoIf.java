// Stand-in for the host server's request protocol information (com.wm.app.b2b.server.ProtocolInfoIf).
package com.wm.app.b2b.server;

public interface ProtocolInfoIf {

	Object getProtocolProperty(String name);
}
