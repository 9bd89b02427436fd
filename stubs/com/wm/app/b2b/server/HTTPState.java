// Stand-in for the host server's HTTP request state (com.wm.app.b2b.server.HTTPState).
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.net.HttpHeader;

public class HTTPState implements ProtocolInfoIf {

	private HttpHeader requestHeader;
	private String localHost;
	private String remoteHost;

	public void setRequestHeader(HttpHeader requestHeader) {
		this.requestHeader = requestHeader;
	}

	public void setLocalHost(String localHost) {
		this.localHost = localHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	/** "Req_Header": the request header; "transport": {protocol "HTTP"}. */
	public Object getProtocolProperty(String name) {
		if ("Req_Header".equals(name)) {
			return requestHeader;
		}
		if ("transport".equals(name)) {
			IData transport = IDataFactory.create();
			ValuesEmulator.put(transport, "protocol", "HTTP");
			return transport;
		}
		return null;
	}
}
