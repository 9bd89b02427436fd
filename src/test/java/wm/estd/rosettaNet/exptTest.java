/*
 * Invokes the expt services by name. extractFromArray picks items of an array by index strings.
 * getPipRecords and getTPAs report what the server holds, together with a count that must equal
 * the length of the returned array.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class exptTest {

	/**
	 * Three pipelines with distinct n values, so the order and identity of the items that come
	 * back can be checked.
	 */
	private final IData[] items = { Pipelines.of("n", "0"), Pipelines.of("n", "1"), Pipelines.of("n", "2") };

	@Test
	public void extractFromArrayPicksItemsByIndex() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.expt:extractFromArray", "Items", items, "toExtract", new String[] { "2", "0" });
		// Indexes are applied in the order given: "2", "0" returns item 2 and then item 0, as the
		// same IData objects.
		assertArrayEquals(new IData[] { items[2], items[0] }, (IData[]) ValuesEmulator.get(out, "NewList"));
	}

	@Test
	public void extractFromArrayWithoutIndexesGivesAnEmptyList() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.expt:extractFromArray", "Items", items);
		// With no toExtract the result is an empty array, not null.
		assertEquals(0, ((IData[]) ValuesEmulator.get(out, "NewList")).length);
	}

	@Test
	public void extractFromArrayReportsABadIndexInThePipeline() throws Exception {
		// Index 5 is out of range for three items. The service reports this through an error value
		// in the pipeline rather than by throwing, and it leaves NewList unset.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.expt:extractFromArray", "Items", items, "toExtract", new String[] { "5" });
		assertNull(ValuesEmulator.get(out, "NewList"));
		assertNotNull(ValuesEmulator.get(out, "error"));
	}

	@Test
	public void getPipRecordsListsThePipFoldersWithTheirRecords() throws Exception {
		// A record is written into a PIP folder of WmRNPips, and the package is reloaded so that
		// the listing can see it.
		File record = new File("packages/WmRNPips/ns/wm/b2b/rn/rec/PIPs/Pip3A4_V02_00/Pip3A4PurchaseOrderRequest/node.ndf");
		record.getParentFile().mkdirs();
		Files.writeString(record.toPath(), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>");
		Pipelines.invoke("wm.server.packages.adminui:packageReload", "package", "WmRNPips");
		IData out = Pipelines.invoke("wm.estd.rosettaNet.expt:getPipRecords");
		IData[] info = (IData[]) ValuesEmulator.get(out, "PIPInfo");
		assertEquals(info.length, ValuesEmulator.get(out, "count"));
		IData pip = Arrays.stream(info).filter(i -> ValuesEmulator.getString(i, "interfaceName").endsWith("Pip3A4_V02_00")).findFirst().get();
		// The contents list the folder's name first, then the record's name in the form
		// folder:record.
		assertArrayEquals(new String[] { "wm.b2b.rn.rec.PIPs.Pip3A4_V02_00", "wm.b2b.rn.rec.PIPs.Pip3A4_V02_00:Pip3A4PurchaseOrderRequest" },
				(String[]) ValuesEmulator.get(pip, "contents"));
	}

	@Test
	public void getTPAsListsTheStoredAgreements() throws Exception {
		// The agreement is stored first, so the listing must include it among whatever else is
		// stored.
		TPA tpa = new TPA("Pip3A4PurchaseOrderRequest", "buyer", "seller", "Agreed", "wm.ip.rn.rec:UserParameters", null);
		TPAStore.add(tpa);
		IData out = Pipelines.invoke("wm.estd.rosettaNet.expt:getTPAs");
		TPA[] tpas = (TPA[]) ValuesEmulator.get(out, "tpas");
		assertTrue(Arrays.asList(tpas).contains(tpa));
		assertEquals(tpas.length, ValuesEmulator.get(out, "tpaCount"));
	}
}
