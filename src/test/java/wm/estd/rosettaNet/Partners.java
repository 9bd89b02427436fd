package wm.estd.rosettaNet;

import com.wm.app.b2b.server.PipelineXml;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The two partners of the wire tests, started once: this server knows both, and the partner
 * servers run A (the buyer, 111111111), which checks the acknowledgments it gets, and B (the
 * seller, 222222222), whose order process acknowledges the order and whose quote process answers.
 */
public class Partners {

	/** B's order process, which acknowledges the order. */
	static final String ORDER_MODEL = "<model><id>RosettaNet/PIP3A4</id><docType>Pip3A4PurchaseOrderRequest</docType>"
			+ "<step>wm.estd.rosettaNet.handlers:waitStepInit</step><step>wm.estd.rosettaNet.transportHandlers:sendReceiptAck</step></model>";

	static PartnerServer serverA;
	static PartnerServer serverB;

	static synchronized void start() throws Exception {
		// Servers start once per JVM; synchronized so test classes sharing the JVM cannot both
		// start them.
		if (serverA != null) {
			return;
		}
		int portA = PartnerServer.freePort();
		int portB = PartnerServer.freePort();
		File data = new File("partners.xml");
		// This server gets both partners but no models, so it knows the partners and runs no
		// process itself.
		Files.writeString(data.toPath(), PartnerServer.data(portA, portB, ""));
		Server.loadData(PipelineXml.read(data));
		File payload = new File("packages/WmRosettaNet/config/TestServicesPayload.xml");
		payload.getParentFile().mkdirs();
		// Replaced because a copy may remain from an earlier run.
		Files.copy(new File(System.getProperty("repo.root"), payload.getPath()).toPath(), payload.toPath(), StandardCopyOption.REPLACE_EXISTING);
		serverB = new PartnerServer("serverB", portB, PartnerServer.data(portA, portB, ORDER_MODEL + "<model><id>RosettaNet/PIP3A1</id>"
				+ "<docType>Pip3A1QuoteRequest</docType><step>wm.estd.rosettaNet.handlers:waitStepInit</step>"
				+ "<step>wm.estd.rosettaNet.transportHandlers:sendSynchronousResponse</step></model>"));
		serverA = new PartnerServer("serverA", portA, PartnerServer.data(portA, portB, "<model><id>RosettaNet/ACK</id>"
				+ "<docType>ReceiptAcknowledgment</docType><step>wm.estd.rosettaNet.handlers:waitStepInit</step>"
				+ "<step>wm.estd.rosettaNet.transportHandlers:verifyAcknowledgement</step><step>wm.estd.rosettaNet.impt:printPipe</step></model>"));
		// Stops both child processes when the test JVM exits, since nothing else ends them.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			serverA.close();
			serverB.close();
		}));
	}
}
