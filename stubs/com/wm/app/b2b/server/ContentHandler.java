// Stand-in for the host server's content handler (com.wm.app.b2b.server.ContentHandler).
package com.wm.app.b2b.server;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;

public interface ContentHandler {

	IData getInputValues(InputStream in, InvokeState state) throws IOException;
}
