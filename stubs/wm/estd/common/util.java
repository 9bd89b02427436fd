// Stand-in for the shared standards library's service class (wm.estd.common.util).
package wm.estd.common;

import com.wm.app.b2b.server.XmlDocuments;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Node;

public final class util {

	public static Object nsDecls = null;

	/** boundNode: the node as a document of the record recordName. */
	public static void documentToRecord(IData pipeline) {
		ValuesEmulator.put(pipeline, "boundNode", XmlDocuments.toDocument((Node) ValuesEmulator.get(pipeline, "node")));
	}
}
