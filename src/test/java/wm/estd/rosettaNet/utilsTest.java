package wm.estd.rosettaNet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class utilsTest {

	private static List<String> keys(IData data) {
		List<String> keys = new ArrayList<String>();
		IDataCursor cursor = data.getCursor();
		while (cursor.next()) {
			keys.add(cursor.getKey());
		}
		return keys;
	}

	@Test
	public void copyIDataCopiesSourceEntriesIntoDestination() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:copyIData",
				"src", Pipelines.of("a", "1", "b", "2"), "dest", Pipelines.of("x", "9"));
		IData dest = (IData) ValuesEmulator.get(out, "dest");
		assertEquals(List.of("x", "a", "b"), keys(dest));
		assertEquals("2", ValuesEmulator.getString(dest, "b"));
	}

	@Test
	public void copyIDataCreatesAMissingDestination() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.utils:copyIData", "src", Pipelines.of("a", "1"));
		assertEquals(List.of("a"), keys((IData) ValuesEmulator.get(out, "dest")));
	}

	@Test
	public void removeEmptyStringsDropsBlankValuesOnly() throws Exception {
		IData node = Pipelines.of("a", "", "b", "kept", "c", "  ", "d", Pipelines.of());
		Pipelines.invoke("wm.estd.rosettaNet.utils:removeEmptyStrings", "boundNode", node);
		assertEquals(List.of("b", "d"), keys(node));
	}

	@Test
	public void getTransportParamsLiftsKeyValuePartNames() throws Exception {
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
		assertTrue(message.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(message.contains("\tat "));
	}
}
