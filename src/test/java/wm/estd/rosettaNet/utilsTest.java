/*
 * Tests the helper services in wm.estd.rosettaNet.utils, each invoked with a small pipeline and
 * checked on its outputs. keys lists an IData's keys in cursor order, so tests can check order and
 * absence. Some tests change server-wide state: they register a service, clear utils.res, read the
 * activity log and persist a BizDoc.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.prt.PRTServices;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.lang.ns.NSName;

import org.junit.Test;

public class utilsTest {

	private static List<String> keys(IData data) {
		List<String> keys = new ArrayList<String>();
		// The cursor walks entries in their stored order, which the assertions depend on.
		IDataCursor cursor = data.getCursor();
		while (cursor.next()) {
			keys.add(cursor.getKey());
		}
		return keys;
	}

	@Test
	public void copyIDataCopiesSourceEntriesIntoDestination() throws Exception {
		// Source entries are appended after the destination's existing ones, so the keys come out
		// as x, a, b.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:copyIData",
				"src", Pipelines.of("a", "1", "b", "2"), "dest", Pipelines.of("x", "9"));
		IData dest = (IData) ValuesEmulator.get(out, "dest");
		assertEquals(List.of("x", "a", "b"), keys(dest));
		assertEquals("2", ValuesEmulator.getString(dest, "b"));
	}

	@Test
	public void copyIDataCreatesAMissingDestination() throws Exception {
		// Without a dest, a new one is created holding only the source entries.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:copyIData", "src", Pipelines.of("a", "1"));
		assertEquals(List.of("a"), keys((IData) ValuesEmulator.get(out, "dest")));
	}

	@Test
	public void removeEmptyStringsDropsBlankValuesOnly() throws Exception {
		IData node = Pipelines.of("a", "", "b", "kept", "c", "  ", "d", Pipelines.of());
		// The node is changed in place and checked directly. An empty and a whitespace-only string
		// are removed, while a nested empty IData is kept.
		Pipelines.invoke("wm.estd.rosettaNet.utils:removeEmptyStrings", "boundNode", node);
		assertEquals(List.of("b", "d"), keys(node));
	}

	@Test
	public void getTransportParamsLiftsKeyValuePartNames() throws Exception {
		// A PartName of the form key:value becomes a pipeline entry and replaces the old
		// processVersion. A name with no colon, such as xmldata, adds nothing.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:getTransportParams", "ContentParts",
				new IData[] { Pipelines.of("PartName", "processVersion:V02.00"), Pipelines.of("PartName", "xmldata") },
				"processVersion", "old");
		assertEquals("V02.00", ValuesEmulator.getString(out, "processVersion"));
		assertNull(ValuesEmulator.get(out, "xmldata"));
	}

	@Test
	public void exceptionToStringGivesTheStackTrace() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:exceptionToString", "Exception", new IllegalStateException("boom"));
		String message = ValuesEmulator.getString(out, "ExceptionMessage");
		// The text begins with the exception's toString and continues with tab-indented "at"
		// frames.
		assertTrue(message.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(message.contains("\tat "));
	}

	@Test
	public void formatErrorMessageTracesTheTrappingService() throws Exception {
		// A wrapper service is registered so formatErrorMessage sees test.orders:handleError as
		// the service that trapped the error and as the only entry on its call stack.
		Service.register("test.orders:handleError", p -> Service.doInvoke(NSName.create("wm.estd.rosettaNet.utils:formatErrorMessage"), p));
		IData error = Pipelines.of("error", "boom", "time", "12:00");
		IData out = Pipelines.invoke("test.orders:handleError", "errorMessage", error);
		// Each line starts with its message key, and the call stack lists one service per
		// tab-indented line.
		assertEquals("[ESIPRT.000000.000020] Error trapped in test.orders:handleError\n[ESIPRT.000000.000027] Error: boom\n"
				+ "[ESIPRT.000000.000021] Time: 12:00\n[ESIPRT.000000.000019] Call stack:\n\ttest.orders:handleError\n",
				ValuesEmulator.getString(out, "formattedError"));

		// a trace that arrives with the error grows by the service handling it now
		ValuesEmulator.put(error, "pipeline", Pipelines.of("ipStack", ValuesEmulator.get(out, "ipStack")));
		out = Pipelines.invoke("test.orders:handleError", "errorMessage", error);
		// The incoming ipStack held one entry, and the handling service adds a second.
		assertEquals(2, ((java.util.Vector<?>) ValuesEmulator.get((IData) ValuesEmulator.get(out, "ipStack"), "stack")).size());
	}

	@Test
	public void formatErrorMessageWithoutErrorSaysSoInTheServersFirstCall() throws Exception {
		// Cleared first so this call behaves as the first one since the server started.
		utils.res = null;
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:formatErrorMessage");
		assertEquals("[ESIPRT.000000.000023] No error message was given\n", ValuesEmulator.getString(out, "formattedError"));
	}

	@Test
	public void writeI18NLogLocalizesIntoTheActivityLog() throws Exception {
		// The single parameter fills the message's placeholder. With TNLevel OFF, FullMessage is
		// left out of the output.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:writeI18NLog", "key", "ESIPRT.000000.000013",
				"parms", new String[] { "Receipt" }, "parameters", Pipelines.of("id", "conv-1"), "TNLevel", "OFF");
		assertEquals("[ESIPRT.000000.000013] No document is recorded for event Receipt", ValuesEmulator.getString(out, "localizedMessage"));
		assertNull(ValuesEmulator.get(out, "FullMessage"));
		List<IData> log = PRTServices.getActivityLog();
		// The last log entry is the one this call wrote; it carries the same text, type MESSAGE,
		// and the conversation id from parameters/id.
		IData entry = log.get(log.size() - 1);
		assertEquals(ValuesEmulator.getString(out, "localizedMessage"), ValuesEmulator.getString(entry, "FullMessage"));
		assertEquals("MESSAGE", ValuesEmulator.getString(entry, "EntryType"));
		assertEquals("conv-1", ValuesEmulator.getString(entry, "relatedConversationId"));
	}

	@Test
	public void getLastDocumentsFetchesEachEventsStoredDocument() throws Exception {
		BizDocEnvelope order = BizDocEnvelope.create();
		BizDocStore.persist(order);
		// lastEvents names the events, and documents maps each event name to a stored document's
		// internal id.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:getLastDocuments",
				"parameters", Pipelines.of("lastEvents", new String[] { "Order" }),
				"documents", Pipelines.of("Order", order.getInternalId()));
		IData[] events = (IData[]) ValuesEmulator.get(out, "events");
		// The bizdoc is the very object that was persisted, and recordCount is the string "1".
		assertTrue(ValuesEmulator.get(events[0], "bizdoc") == order);
		assertEquals("Order", ValuesEmulator.getString(events[0], "eventName"));
		assertEquals("1", ValuesEmulator.getString(out, "recordCount"));
	}

	@Test(expected = ServiceException.class)
	public void getLastDocumentsRefusesAnEventWithoutDocument() throws Exception {
		// The Order event has no entry in documents, so the service must throw.
		Pipelines.invoke("wm.estd.rosettaNet.utils:getLastDocuments",
				"parameters", Pipelines.of("lastEvents", new String[] { "Order" }), "documents", Pipelines.of());
	}
}
