// Stand-in for the host server's encoding helpers (com.wm.util.EncUtil).
package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EncUtil {

	public static boolean isAscii(String text) {
		return StandardCharsets.US_ASCII.newEncoder().canEncode(text);
	}

	public static boolean isAscii(File file) {
		return isAscii(new String(read(file), StandardCharsets.ISO_8859_1));
	}

	/** UTF-8 when the file decodes as UTF-8, else null (not detected). */
	public static String detectEncoding(File file) {
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(read(file)));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return null;
		}
	}

	public static String getString(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
