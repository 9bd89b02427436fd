package wm.estd.rosettaNet;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

/**
 * Runs services by name as the server does, on pipelines built from key/value pairs, after the
 * server has started the package.
 */
public class Pipelines {

	static {
		// Any first use of this class starts the package, once per JVM.
		try {
			Server.startPackage();
		} catch (Exception e) {
			// A failed start fails the class load, so every later use of Pipelines fails as well.
			throw new ExceptionInInitializerError(e);
		}
	}

	public static IData of(Object... keyValues) {
		IData pipeline = IDataFactory.create();
		// Pairs of name and value; an odd count throws on the last name.
		for (int i = 0; i < keyValues.length; i += 2) {
			ValuesEmulator.put(pipeline, (String) keyValues[i], keyValues[i + 1]);
		}
		return pipeline;
	}

	public static IData invoke(String service, Object... keyValues) throws Exception {
		IData pipeline = of(keyValues);
		// The same pipeline is filled in place by the service and returned.
		Service.doInvoke(NSName.create(service), pipeline);
		return pipeline;
	}
}
