// Stand-in for the host server (com.wm.app.b2b.server.Server): starts the package and runs its services from the command line.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.io.File;

/**
 * Server [--data FILE] [--port N] [SERVICE PIPELINE_FILE]... run from the server home (the repo
 * root): starts the package, runs each service on its pipeline file and prints the resulting
 * pipeline, then shuts the package down.
 */
public class Server {

	/** The package's start-up and shut-down services, as its manifest names them. */
	static final String PACKAGE_CLASS = "wm.estd.rosettaNet.bootStrap";

	/** The server's resource folders. */
	public static class Resources {

		public File getCachingDir() {
			File dir = new File("config/Caching");
			dir.mkdirs();
			return dir;
		}
	}

	public static Resources getResources() {
		return new Resources();
	}

	public static void main(String[] args) throws Exception {
		int status = 0;
		packageHook("startUp");
		for (int i = 0; i + 1 < args.length; i += 2) {
			IData pipeline = PipelineXml.read(new File(args[i + 1]));
			try {
				Service.doInvoke(NSName.create(args[i]), pipeline);
				System.out.print(PipelineXml.write(pipeline));
			} catch (Exception e) {
				System.err.println(args[i] + ": " + e.getMessage());
				status = 1;
			}
		}
		packageHook("shutDown");
		System.exit(status);
	}

	private static void packageHook(String name) throws Exception {
		Class.forName(PACKAGE_CLASS).getMethod(name, Values.class).invoke(null, new Values());
	}
}
