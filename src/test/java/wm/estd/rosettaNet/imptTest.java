/*
 * Exercises the import services against a working folder, packages/WmRosettaNet/import, which
 * importFolder fills once before any test runs. The folder holds two empty .par files, a text file
 * and demo.sample, a zip that nests a package zip and a PIP archive zip. importSample unpacks that
 * sample into a package, a process model and PIP records. The other tests list the folder, resolve
 * paths in it and convert inputs. The folder on disk and ProcessModelStore are shared by every
 * test in the class, so listParFiles only sees 3A4.par and 3B2.par because importSample leaves no
 * Pip3A4.par behind.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import com.wm.app.prt.ProcessModelStore;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class imptTest {

	@BeforeClass
	public static void importFolder() throws Exception {
		File dir = new File("packages/WmRosettaNet/import");
		dir.mkdirs();
		// createNewFile leaves an existing file untouched and returns false, so a rerun keeps the
		// same empty files.
		for (String name : new String[] { "3A4.par", "3B2.par", "notes.txt" }) {
			new File(dir, name).createNewFile();
		}
		// a sample: a package with a process model, and a PIP archive with a record
		byte[] pkg = zip("models/RosettaNet.PIP3A4.xml",
				"<pipeline><id>RosettaNet/PIP3A4</id><docType>Pip3B2AdvanceShipmentNotification</docType><step>a:b</step></pipeline>");
		// The single entry path puts the record under Pip3A4_V02_00/Pip3A4PurchaseOrderRequest,
		// and the test later expects that same subpath under
		// packages/WmRNPips/ns/wm/b2b/rn/rec/PIPs.
		byte[] par = zip("Pip3A4_V02_00/Pip3A4PurchaseOrderRequest/node.ndf", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>");
		// Each outer entry's body is the raw bytes of an inner zip; the entry name SamplePkg.zip
		// becomes the package folder packages/SamplePkg checked by the test.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "demo.sample")))) {
			out.putNextEntry(new ZipEntry("SamplePkg.zip"));
			out.write(pkg);
			out.putNextEntry(new ZipEntry("Pip3A4.par"));
			out.write(par);
		}
		new File("replicate/inbound").mkdirs();
	}

	/**
	 * Builds a one-entry zip in memory from UTF-8 text. The try block closes the ZipOutputStream
	 * before toByteArray, because closing writes the central directory; without it the bytes would
	 * not be a readable archive.
	 */
	private static byte[] zip(String name, String content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry(name));
			out.write(content.getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	@Test
	public void importSampleInstallsThePackageAndImportsThePipArchive() throws Exception {
		// One existing and one missing name: results come back one per input, in input order, and
		// success is the string "true" or "false", not a Boolean.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.impt:importSample", "fileList", new String[] { "demo.sample", "missing.sample" });
		IData[] results = (IData[]) ValuesEmulator.get(out, "results");
		assertEquals("demo.sample", ValuesEmulator.getString(results[0], "fileName"));
		assertEquals("true", ValuesEmulator.getString(results[0], "success"));
		assertEquals("false", ValuesEmulator.getString(results[1], "success"));
		assertTrue(ValuesEmulator.getString(results[1], "errorMessage").contains("missing.sample"));

		assertTrue(new File("packages/SamplePkg/models/RosettaNet.PIP3A4.xml").isFile());
		// The model id comes from the id element in the packaged XML, and installing it must also
		// enable it.
		assertTrue(ProcessModelStore.get("RosettaNet/PIP3A4").enabled);
		assertTrue(new File("packages/WmRNPips/ns/wm/b2b/rn/rec/PIPs/Pip3A4_V02_00/Pip3A4PurchaseOrderRequest/node.ndf").isFile());
		IData[] pips = (IData[]) ValuesEmulator.get(Pipelines.invoke("wm.estd.rosettaNet.expt:getPipRecords"), "PIPInfo");
		// The interface name is the record folder path under ns, with slashes turned into dots.
		assertTrue(Arrays.stream(pips).anyMatch(i -> "wm.b2b.rn.rec.PIPs.Pip3A4_V02_00".equals(ValuesEmulator.getString(i, "interfaceName"))));
		// A count of zero shows the imported archive is not left in the import folder.
		assertEquals(0, new File("packages/WmRosettaNet/import").list((d, n) -> n.equals("Pip3A4.par")).length);
	}

	@Test
	public void getFullFilePathResolvesInsideTheImportFolder() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.impt:getFullFilePath", "file", "3A4.par");
		// The file name is joined to the import folder with a forward slash, relative to the
		// server home.
		assertEquals("packages/WmRosettaNet/import/3A4.par", ValuesEmulator.getString(out, "fullPath"));
	}

	@Test
	public void getFullFilePathRefusesAPathOutOfTheImportFolder() throws Exception {
		try {
			// A ../ segment climbs out of the import folder, so the service must fail with that
			// message rather than return a path.
			Pipelines.invoke("wm.estd.rosettaNet.impt:getFullFilePath", "file", "../config/x.cnf");
			fail("a path out of the import folder was accepted");
		} catch (ServiceException e) {
			assertTrue(e.getMessage().contains("not inside the import directory"));
		}
	}

	@Test
	public void stringToStringArrayTakesFileListOrFile() throws Exception {
		String[] list = { "a.par", "b.par" };
		// When both keys are present, fileList wins and file is ignored; with file alone it is
		// wrapped in a one-element array.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.impt:stringToStringArray", "fileList", list, "file", "c.par");
		assertArrayEquals(list, (String[]) ValuesEmulator.get(out, "fileList"));
		out = Pipelines.invoke("wm.estd.rosettaNet.impt:stringToStringArray", "file", "c.par");
		assertArrayEquals(new String[] { "c.par" }, (String[]) ValuesEmulator.get(out, "fileList"));
	}

	@Test(expected = ServiceException.class)
	public void stringToStringArrayRefusesNeither() throws Exception {
		Pipelines.invoke("wm.estd.rosettaNet.impt:stringToStringArray");
	}

	@Test
	public void listParAndSampleFilesFilterTheImportFolder() throws Exception {
		String[] pars = (String[]) ValuesEmulator.get(Pipelines.invoke("wm.estd.rosettaNet.impt:listParFiles"), "files");
		// The listing order is not fixed, so it is sorted before comparing; notes.txt and
		// demo.sample must be filtered out.
		Arrays.sort(pars);
		assertArrayEquals(new String[] { "3A4.par", "3B2.par" }, pars);
		String[] samples = (String[]) ValuesEmulator.get(Pipelines.invoke("wm.estd.rosettaNet.impt:listSampleFiles"), "files");
		assertArrayEquals(new String[] { "demo.sample" }, samples);
	}

	@Test
	public void printPipeListsEachKeyWithItsClass() throws Exception {
		// System.out is swapped to capture what printPipe writes, and the finally block restores
		// it even if the service throws, so later output is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Pipelines.invoke("wm.estd.rosettaNet.impt:printPipe", "a", "text", "b", null);
		} finally {
			System.setOut(out);
		}
		// One line per key in pipeline order; a null value prints as a bare null with no quotes.
		// Carriage returns are stripped so the check holds with either line separator.
		assertEquals("Key = 'a' Class = 'java.lang.String'\nKey = 'b' Class = null\n", printed.toString().replace("\r", ""));
	}
}
