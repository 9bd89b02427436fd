/*
 * Round-trips 3000 seeded random bytes through fileToReservation and back out with
 * reservationToFile, then checks the copy matches byte for byte.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertArrayEquals;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

public class largeDocumentTest {

	@Test
	public void aFileComesBackFromItsReservation() throws Exception {
		byte[] bytes = new byte[3000];
		// Seed 7 gives the same bytes on every run, so a failure repeats exactly.
		new Random(7).nextBytes(bytes);
		File in = File.createTempFile("doc", ".bin");
		Files.write(in.toPath(), bytes);
		// a bare name is a file of the server home
		File out = new File(in.getName() + ".out");
		IData pipeline = Pipelines.invoke("wm.estd.rosettaNet.largeDocument:fileToReservation", "fileName", in.getPath());
		// The reservation object is handed from the first service's output straight into the
		// second.
		Pipelines.invoke("wm.estd.rosettaNet.largeDocument:reservationToFile", "fileName", out.getPath(),
				"reservation", ValuesEmulator.get(pipeline, "reservation"));
		assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
	}
}
