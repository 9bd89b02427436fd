/*
 * Checks that createDummyTPA stores an agreement only once per agreement id, including when called
 * twice and when no senderId is given.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertEquals;

import com.wm.app.tn.tpa.TPAStore;

import java.util.Arrays;

import org.junit.Test;

public class testServicesTest {

	private static long stored(String agreementId) {
		// Counts stored agreements with the given id; a result of 1 shows there is no duplicate.
		return Arrays.stream(TPAStore.getAllTPAs()).filter(t -> t.getAgreementId().equals(agreementId)).count();
	}

	@Test
	public void createDummyTPAAddsAnAgreementOnceAMissingSenderIncluded() throws Exception {
		// The second call with the same id must not add a second agreement.
		for (int i = 0; i < 2; i++) {
			Pipelines.invoke("wm.estd.rosettaNet.testServices:createDummyTPA", "agreementID", "NoSender", "receiverId", "partnerB", "dataStatus", "Agreed");
		}
		Pipelines.invoke("wm.estd.rosettaNet.testServices:createDummyTPA", "agreementID", "Other", "senderId", "partnerA", "receiverId", "partnerB");
		assertEquals(1, stored("NoSender"));
		assertEquals(1, stored("Other"));
	}
}
