// Stand-in for the host server's error record (com.wm.app.b2b.server.ErrorManager).
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

public class ErrorManager {

	public static IData handleError(Exception e) {
		IData error = IDataFactory.create();
		ValuesEmulator.put(error, "error", e.toString());
		return error;
	}
}
