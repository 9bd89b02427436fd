/*
 * Runs the main methods of RosettaNetModule, ContentInfo and UniqueIDGenerator with standard
 * output captured and checks what each prints. It also checks how ContentInfo splits a content
 * type into its type and parameters.
 */
package com.wm.estd.rosettaNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.estd.rosettaNet.trp.ContentInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainsTest {

	/**
	 * Swaps System.out for an in-memory stream while main runs and restores the original in
	 * finally, so a main that throws does not leave output redirected. The text is trimmed, so
	 * trailing line ends do not affect the comparison.
	 */
	private static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	@Test
	public void rosettaNetModuleMainPrintsTheFormatExample() {
		assertEquals("Failed to load TPA. Sender=123456789, Receiver=987654321, TPA ID = POA",
				printed(() -> RosettaNetModule.main(new String[0])));
	}

	@Test
	public void contentInfoMainParsesItsSamplesQuietly() {
		assertEquals("", printed(() -> ContentInfo.main(new String[0])));
	}

	@Test
	public void contentInfoSplitsTypeAndParameters() {
		ContentInfo info = new ContentInfo("multipart/related; Boundary=\"b 1\"; type=\"application/xml\"");
		assertEquals("multipart/related", info.getContentType());
		// The parameter written as "Boundary" is found under "boundary", and the quotes are
		// removed while the inner space is kept.
		assertEquals("b 1", info.getContentTypeParameters().get("boundary"));
		assertEquals("application/xml", info.getContentTypeParameters().get("type"));
		// an empty last value
		assertEquals("", new ContentInfo("text/plain; charset= ").getParam("charset"));
	}

	@Test
	public void uniqueIDGeneratorMainPrintsAnId() {
		String line = printed(() -> UniqueIDGenerator.main(new String[0]));
		assertTrue(line, line.matches("UNIQUE ID IS:[0-9a-f]{24}"));
		// without a VM id the host id is followed by the millisecond time, so ids of two runs differ
		long millis = Long.parseLong(line.substring("UNIQUE ID IS:".length() + 8, "UNIQUE ID IS:".length() + 16), 16);
		// The current time is masked to its low 31 bits for the comparison, and a minute of slack
		// allows for a slow run.
		assertTrue(line, Math.abs((System.currentTimeMillis() & 0x7FFFFFFFL) - millis) < 60000);
	}
}
