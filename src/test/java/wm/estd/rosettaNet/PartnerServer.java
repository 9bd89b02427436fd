package wm.estd.rosettaNet;

import com.wm.app.b2b.server.Server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * A second server, started with the README's start command in a home of its own, serving on a
 * port of 127.0.0.1.
 */
public class PartnerServer implements AutoCloseable {

	final File home;
	private final Process process;

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			// The socket is closed before the number is returned, so the port is free at that
			// moment but not reserved.
			return socket.getLocalPort();
		}
	}

	/** The partner data of the test servers, for these ports, with these models. */
	public static String data(int portA, int portB, String models) throws IOException {
		try (InputStream in = PartnerServer.class.getResourceAsStream("/rnif/partners.xml")) {
			// The partners file carries PORT_A, PORT_B and MODELS placeholders, each replaced
			// here.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("PORT_A", String.valueOf(portA))
					.replace("PORT_B", String.valueOf(portB)).replace("MODELS", models);
		}
	}

	public PartnerServer(String name, int port, String data) throws Exception {
		this(name, port, data, 0, 0);
	}

	/** With an smtpPort, it also accepts mail there, and sends its mail to the SMTP server on mailPort. */
	public PartnerServer(String name, int port, String data, int smtpPort, int mailPort) throws Exception {
		home = new File(name).getAbsoluteFile();
		// A home left from an earlier run is emptied first.
		if (home.exists()) {
			try (Stream<Path> files = Files.walk(home.toPath())) {
				// Reverse order visits a directory's files before the directory, so each directory
				// is empty when deleted.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		File config = new File(home, "packages/WmRosettaNet/config");
		config.mkdirs();
		Files.copy(new File(System.getProperty("repo.root"), "packages/WmRosettaNet/config/TestServicesPayload.xml").toPath(),
				new File(config, "TestServicesPayload.xml").toPath());
		Files.writeString(new File(home, "data.xml").toPath(), data);
		// The child runs the same java binary and class path as this JVM.
		List<String> command = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Server.class.getName(), "--data", "data.xml", "--port", String.valueOf(port)));
		if (smtpPort != 0) {
			// Inserted at index 1, after the java binary and before -cp, since JVM options must
			// come before the main class.
			command.addAll(1, List.of("-Dwatt.server.smtpServer=127.0.0.1", "-Dwatt.server.smtpServerPort=" + mailPort));
			command.addAll(List.of("--smtp", String.valueOf(smtpPort)));
		}
		process = new ProcessBuilder(command).directory(home).redirectOutput(new File(home, "out.log")).redirectError(new File(home, "err.log")).start();
		// the mail listener opens after the HTTP one
		int last = smtpPort != 0 ? smtpPort : port;
		waitFor(() -> {
			try (Socket socket = new Socket("127.0.0.1", last)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	public String output() throws IOException {
		return Files.readString(new File(home, "out.log").toPath());
	}

	/** A message archived by this server, sending or receiving, whose name starts so. */
	public boolean archived(String direction, String prefix) {
		return archivedIn(home, direction, prefix);
	}

	static boolean archivedIn(File home, String direction, String prefix) {
		// list gives null when the archive folder does not exist yet, which reads as not archived.
		String[] names = new File(home, "packages/WmRosettaNet/archive/RNIF_2.0/" + direction).list((d, n) -> n.startsWith(prefix));
		return names != null && names.length > 0;
	}

	/** Waits up to 30 seconds for the condition; false when it did not come. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 300 tries, 100 ms apart, make the 30 seconds.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public void close() {
		process.destroy();
	}
}
