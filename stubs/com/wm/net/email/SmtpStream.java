// Stand-in for the host server's raw SMTP sender (com.wm.net.email.SmtpStream): sends to the server of the watt.server.smtpServer property (port watt.server.smtpServerPort, 25 by default).
package com.wm.net.email;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SmtpStream {

	private String from;
	private String to;
	private InputStream content;
	private final ByteArrayOutputStream headers = new ByteArrayOutputStream();
	private final PrintWriter headerWriter = new PrintWriter(headers);

	public void from(String from) {
		this.from = from;
	}

	public void to(String to) {
		this.to = to;
	}

	public void setInputStream(InputStream content) {
		this.content = content;
	}

	/** Header lines written here go before the content. */
	public PrintWriter getOutputStream() {
		return headerWriter;
	}

	public void sendMessage() throws IOException {
		headerWriter.flush();
		String host = System.getProperty("watt.server.smtpServer", "localhost");
		try (Socket socket = new Socket(host, Integer.getInteger("watt.server.smtpServerPort", 25))) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = socket.getOutputStream();
			reply(in, 220);
			command(out, in, "HELO localhost", 250);
			command(out, in, "MAIL FROM:<" + from + ">", 250);
			for (String recipient : to.split(",")) {
				command(out, in, "RCPT TO:<" + recipient.trim() + ">", 250);
			}
			command(out, in, "DATA", 354);
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			message.write(headers.toByteArray());
			if (content != null) {
				content.transferTo(message);
			}
			String text = message.toString(StandardCharsets.ISO_8859_1).replace("\r\n", "\n").replace("\n", "\r\n");
			text = (text.startsWith(".") ? "." : "") + text.replace("\r\n.", "\r\n..");
			out.write(text.getBytes(StandardCharsets.ISO_8859_1));
			command(out, in, (text.endsWith("\r\n") ? "" : "\r\n") + ".", 250);
			command(out, in, "QUIT", 221);
		}
	}

	public void close() throws IOException {
		if (content != null) {
			content.close();
		}
	}

	private static void command(OutputStream out, BufferedReader in, String line, int expected) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		reply(in, expected);
	}

	private static void reply(BufferedReader in, int expected) throws IOException {
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				throw new IOException("SMTP server closed the connection");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(String.valueOf(expected))) {
			throw new IOException("SMTP server answered: " + line);
		}
	}
}
