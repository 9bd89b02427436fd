/*
 * Writes a small purchase order to a temporary file once for the class. It then checks that a
 * Payload given the file's path parses to the order's root element and streams back the same text.
 * It also checks that an Attachment whose content disposition names the file reads that file.
 */
package com.wm.estd.rosettaNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import wm.estd.rosettaNet.Pipelines;

/** A document's content as the package holds it: the payload and its attachments. */
public class PayloadTest {

	private static final String ORDER = "<Pip3A4PurchaseOrderRequest><thisDocumentIdentifier><ProprietaryDocumentIdentifier>PO-P"
			+ "</ProprietaryDocumentIdentifier></thisDocumentIdentifier></Pip3A4PurchaseOrderRequest>";

	private static File file;

	@BeforeClass
	public static void started() throws Exception {
		// Called only so that Pipelines' static block starts the package before any Payload is
		// built.
		Pipelines.of();
		file = File.createTempFile("order", ".xml");
		Files.writeString(file.toPath(), ORDER);
	}

	@Test
	public void aPayloadFromAFileKeepsItsContentOnceNormalised() throws Exception {
		Payload payload = new Payload();
		payload.setFilePath(file.getPath());
		// The root element name is checked only after the document has been parsed here.
		assertNotNull(payload.createXmlNode());
		assertEquals("Pip3A4PurchaseOrderRequest", payload.getRootNode());
		assertEquals(ORDER, new String(payload.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void anAttachmentNamedByItsFileReadsTheFile() throws Exception {
		Attachment attachment = new Attachment();
		attachment.setContentDisposition("attachment; filename=\"" + file.getPath() + "\"");
		// The file name is taken from the quoted filename parameter, here the temporary file's
		// full path.
		attachment.extractContentDisposition();
		assertEquals(ORDER, new String(attachment.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
