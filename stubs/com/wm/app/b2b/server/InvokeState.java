// Stand-in for the host server's per-thread invoke state (com.wm.app.b2b.server.InvokeState).
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSService;

import java.util.Stack;

public class InvokeState {

	private static final ThreadLocal<InvokeState> CURRENT = ThreadLocal.withInitial(InvokeState::new);

	private final Stack<NSService> callStack = new Stack<NSService>();
	private final ContentInfo contentInfo = new ContentInfo();
	private ProtocolInfoIf protocolInfo;
	private String userAgent;
	/** What pub.flow:setResponseCode and pub.flow:setResponse set as the answer to the request. */
	String responseCode;
	byte[] response;
	String responseContentType;

	public static InvokeState getCurrentState() {
		return CURRENT.get();
	}

	public static void setCurrentState(InvokeState state) {
		CURRENT.set(state);
	}

	/** The services running on this thread, the current one last. */
	public Stack<NSService> getCallStack() {
		return callStack;
	}

	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	public ProtocolInfoIf getProtocolInfoIf() {
		return protocolInfo;
	}

	public void setProtocolInfoIf(ProtocolInfoIf protocolInfo) {
		this.protocolInfo = protocolInfo;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** The content type of the request being served. */
	public static class ContentInfo {

		String contentType;

		void setContentTypeString(String contentType) {
			this.contentType = contentType;
		}

		public String getContentTypeString() {
			return contentType;
		}
	}
}
