// Stand-in for the host server's service invocation (com.wm.app.b2b.server.Service): the host's own services by name, else "a.b.c:name" as public static void name(IData) of class a.b.c.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Service {

	/** A host service: reads and writes the pipeline it is given. */
	public interface Handler {
		void invoke(IData pipeline) throws Exception;
	}

	private static final Map<String, Handler> HOST = new ConcurrentHashMap<String, Handler>();

	static {
		HostServices.register();
		com.wm.app.tn.TNServices.register();
		com.wm.app.prt.PRTServices.register();
	}

	public static void register(String name, Handler handler) {
		HOST.put(name, handler);
	}

	/**
	 * Changes the given pipeline in place and returns nothing, unlike the host's doInvoke, which
	 * returns the output IData.
	 */
	public static void doInvoke(String ifcName, String svcName, IData pipeline) throws Exception {
		doInvoke(NSName.create(ifcName + ":" + svcName), pipeline);
	}

	/** Runs the service in place on the pipeline. */
	public static void doInvoke(NSName name, IData pipeline) throws Exception {
		String fullName = name.getFullName();
		Handler handler = HOST.get(fullName);
		Method method = handler == null ? method(name) : null;
		if (handler == null && method == null) {
			throw new UnknownServiceException(fullName);
		}
		java.util.Stack<NSService> stack = InvokeState.getCurrentState().getCallStack();
		stack.push(com.wm.app.b2b.server.ns.Namespace.current().service(name));
		try {
			if (handler != null) {
				handler.invoke(pipeline);
			} else {
				method.invoke(null, pipeline);
			}
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		} finally {
			stack.pop();
		}
	}

	private static Method method(NSName name) {
		try {
			return Class.forName(name.getInterfaceName()).getMethod(name.getNodeName(), IData.class);
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}
}
