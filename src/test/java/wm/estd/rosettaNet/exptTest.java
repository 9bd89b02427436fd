package wm.estd.rosettaNet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import org.junit.Test;

public class exptTest {

	private final IData[] items = { Pipelines.of("n", "0"), Pipelines.of("n", "1"), Pipelines.of("n", "2") };

	@Test
	public void extractFromArrayPicksItemsByIndex() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.expt:extractFromArray", "Items", items, "toExtract", new String[] { "2", "0" });
		assertArrayEquals(new IData[] { items[2], items[0] }, (IData[]) ValuesEmulator.get(out, "NewList"));
	}

	@Test
	public void extractFromArrayWithoutIndexesGivesAnEmptyList() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.expt:extractFromArray", "Items", items);
		assertEquals(0, ((IData[]) ValuesEmulator.get(out, "NewList")).length);
	}

	@Test
	public void extractFromArrayReportsABadIndexInThePipeline() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.expt:extractFromArray", "Items", items, "toExtract", new String[] { "5" });
		assertNull(ValuesEmulator.get(out, "NewList"));
		assertNotNull(ValuesEmulator.get(out, "error"));
	}
}
