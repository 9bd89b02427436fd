package wm.estd.rosettaNet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.ByteArrayOutputStream;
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
		for (String name : new String[] { "3A4.par", "3B2.par", "demo.sample", "notes.txt" }) {
			new File(dir, name).createNewFile();
		}
	}

	@Test
	public void getFullFilePathResolvesInsideTheImportFolder() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.impt:getFullFilePath", "file", "3A4.par");
		assertEquals("packages/WmRosettaNet/import/3A4.par", ValuesEmulator.getString(out, "fullPath"));
	}

	@Test
	public void getFullFilePathRefusesAPathOutOfTheImportFolder() throws Exception {
		try {
			Pipelines.invoke("wm.estd.rosettaNet.impt:getFullFilePath", "file", "../config/x.cnf");
			fail("a path out of the import folder was accepted");
		} catch (ServiceException e) {
			assertTrue(e.getMessage().contains("not inside the import directory"));
		}
	}

	@Test
	public void stringToStringArrayTakesFileListOrFile() throws Exception {
		String[] list = { "a.par", "b.par" };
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
		Arrays.sort(pars);
		assertArrayEquals(new String[] { "3A4.par", "3B2.par" }, pars);
		String[] samples = (String[]) ValuesEmulator.get(Pipelines.invoke("wm.estd.rosettaNet.impt:listSampleFiles"), "files");
		assertArrayEquals(new String[] { "demo.sample" }, samples);
	}

	@Test
	public void printPipeListsEachKeyWithItsClass() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Pipelines.invoke("wm.estd.rosettaNet.impt:printPipe", "a", "text", "b", null);
		} finally {
			System.setOut(out);
		}
		assertEquals("Key = 'a' Class = 'java.lang.String'\nKey = 'b' Class = null\n", printed.toString().replace("\r", ""));
	}
}
