/*
 * Tests migrateComponents, which rewrites old service names in flow files using nsMap.properties
 * and first copies the originals into a backup folder. oldFlow resets the shared disk state before
 * each test: it copies the name map in from the repository, deletes earlier backups under bk, and
 * writes a fresh old flow. Both tests then expect the same rewritten flow.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class migrateTest {

	/**
	 * A flow invoking wm.ip.rn:receive, which the map is expected to turn into
	 * pub.estd.rosettaNet:receive.
	 */
	private static final String OLD = "<FLOW><INVOKE SERVICE=\"wm.ip.rn:receive\"/></FLOW>";

	/** The name map, no backups yet, and an old flow under old/ns/orders. */
	private static File oldFlow() throws Exception {
		File map = new File("packages/WmRosettaNet/migrate/nsMap.properties");
		map.getParentFile().mkdirs();
		// The repo.root system property must be set; REPLACE_EXISTING overwrites any map left by
		// an earlier run.
		Files.copy(new File(System.getProperty("repo.root"), map.getPath()).toPath(), map.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// listFiles returns null when bk does not exist yet, so an empty array is used instead.
		for (File backup : new File("bk").listFiles() == null ? new File[0] : new File("bk").listFiles()) {
			// Paths are deleted deepest first, because File.delete cannot remove a directory that
			// still has entries.
			Files.walk(backup.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		File flow = new File("old/ns/orders/receive/flow.xml");
		flow.getParentFile().mkdirs();
		Files.writeString(flow.toPath(), OLD);
		return flow;
	}

	@Test
	public void migrateComponentsRewritesOldNamesAndKeepsABackup() throws Exception {
		File flow = oldFlow();
		IData out = Pipelines.invoke("wm.estd.rosettaNet.migrate:migrateComponents",
				"listOfComponents", new String[] { "old/ns/orders" }, "backupLocation", "bk");
		// On full success errors is absent rather than an empty array.
		assertNull(ValuesEmulator.get(out, "errors"));
		assertEquals("<FLOW><INVOKE SERVICE=\"pub.estd.rosettaNet:receive\"/></FLOW>", Files.readString(flow.toPath()));
		// The backup is a folder starting with bk_ inside backupLocation; exactly one must exist,
		// since oldFlow cleared earlier ones.
		File[] backups = new File("bk").listFiles((dir, name) -> name.startsWith("bk_"));
		assertEquals(1, backups.length);
		// The backup mirrors the component's relative path and keeps the flow as it was before the
		// rewrite.
		assertEquals(OLD, Files.readString(new File(backups[0], "old/ns/orders/receive/flow.xml").toPath()));
	}

	@Test
	public void aNameOfNoServiceIsReportedAndTheOthersMigrate() throws Exception {
		File flow = oldFlow();
		IData out = Pipelines.invoke("wm.estd.rosettaNet.migrate:migrateComponents",
				"listOfComponents", new String[] { "orders.receive:mistyped", "old/ns/orders" }, "backupLocation", "bk");
		String[] errors = (String[]) ValuesEmulator.get(out, "errors");
		assertEquals(1, errors.length);
		assertTrue(errors[0], errors[0].startsWith("Cannot migrate orders.receive:mistyped."));
		assertEquals("<FLOW><INVOKE SERVICE=\"pub.estd.rosettaNet:receive\"/></FLOW>", Files.readString(flow.toPath()));
	}
}
