/*
 * Builds a MIME body from a payload given as an XML string with an XML content type. It checks
 * that the body's stream contains the document, that its size is above zero and that it is not
 * treated as compressed.
 */
package com.wm.estd.rosettaNet.mime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.estd.rosettaNet.Payload;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import wm.estd.rosettaNet.Pipelines;

public class RNMimeMessageTest {

	@Test
	public void aBodyBuiltFromAPayloadWrapsItAndIsNotCompressed() throws Exception {
		// Starts the package through Pipelines' static block before the payload is used.
		Pipelines.of();
		Payload payload = new Payload();
		payload.setXmlString("<Pip3A4PurchaseOrderRequest/>");
		RNMimeBody body = new RNMimeBody(payload, null);
		body.addHeader(RNMimeMessage.CONTENT_TYPE, "application/xml; charset=UTF-8");
		String text = new String(body.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<Pip3A4PurchaseOrderRequest/>"));
		assertTrue(body.getMimeMessageSize() > 0);
		// it has no smime-type header
		assertFalse(RNCompressedMimeBody.isCompressed(body));
	}
}
