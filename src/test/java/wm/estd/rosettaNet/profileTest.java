package wm.estd.rosettaNet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import com.wm.app.tn.profile.ProfileStore;

import org.junit.Test;

public class profileTest {

	private static IData firstDocInfo() {
		return Pipelines.of("firstDocInfo", Pipelines.of(
				"sender", Pipelines.of("internalId", "buyerId", "roleName", "Buyer "),
				"receiver", Pipelines.of("internalId", "sellerId", "roleName", "Seller")));
	}

	@Test
	public void getInternalIDsOrdersPartnersByFocalRole() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.profile:getInternalIDs", "focalRole", "Seller", "parameters", firstDocInfo());
		assertEquals("sellerId", ValuesEmulator.getString(out, "senderID"));
		assertEquals("buyerId", ValuesEmulator.getString(out, "receiverID"));
		assertEquals("Buyer", ValuesEmulator.getString(out, "secondRole"));
		assertEquals("buyerId", ValuesEmulator.getString(out, "tpaSenderID"));
		out = Pipelines.invoke("wm.estd.rosettaNet.profile:getInternalIDs", "focalRole", "Buyer", "parameters", firstDocInfo());
		assertEquals("buyerId", ValuesEmulator.getString(out, "senderID"));
		assertEquals("Seller", ValuesEmulator.getString(out, "secondRole"));
	}

	@Test
	public void getInternalIDsNamesAMissingFocalRole() throws Exception {
		try {
			Pipelines.invoke("wm.estd.rosettaNet.profile:getInternalIDs", "focalRole", " ", "parameters", firstDocInfo());
			fail("a blank focal role was accepted");
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[ESIPRT.000000.000011]") && e.getMessage().contains("focalRole"));
		}
	}

	@Test
	public void getProfileIDReadsRolesThenRoleBindings() throws Exception {
		IData out = Pipelines.invoke("wm.estd.rosettaNet.profile:getProfileID", "roleName", "Buyer",
				"roles", Pipelines.of("Buyer", "p1"));
		assertEquals("p1", ValuesEmulator.getString(out, "profileID"));
		IData bindings = Pipelines.of("roleInfo", Pipelines.of("roleBindings", Pipelines.of("Buyer", Pipelines.of("partnerId", "p2"))));
		out = Pipelines.invoke("wm.estd.rosettaNet.profile:getProfileID", "roleName", "Buyer", "parameters", bindings);
		assertEquals("p2", ValuesEmulator.getString(out, "profileID"));
	}

	@Test(expected = ServiceException.class)
	public void getProfileIDRefusesAnUnboundRole() throws Exception {
		IData bindings = Pipelines.of("roleInfo", Pipelines.of("roleBindings", Pipelines.of("Buyer", Pipelines.of("partnerId", "p2"))));
		Pipelines.invoke("wm.estd.rosettaNet.profile:getProfileID", "roleName", "Seller", "parameters", bindings);
	}

	@Test
	public void createCertChainListPutsTheUserCertificateFirst() throws Exception {
		byte[] user = { 1 };
		byte[][] chain = { { 2 }, { 3 } };
		IData out = Pipelines.invoke("wm.estd.rosettaNet.profile:createCertChainList", "userCertBytes", user, "certChainBytes", chain);
		assertArrayEquals(new Object[] { user, chain[0], chain[1] }, (Object[]) ValuesEmulator.get(out, "certChain"));
		out = Pipelines.invoke("wm.estd.rosettaNet.profile:createCertChainList", "certChainBytes", chain);
		assertNull(ValuesEmulator.get(out, "certChain"));
	}

	@Test
	public void getCertForPartnerReturnsThePartnersSecurityRecord() throws Exception {
		IData security = Pipelines.of("signInfo", Pipelines.of("isDefault", "true"));
		ProfileStore.add(Pipelines.of("internalId", "certPartner", "security", security));
		IData out = Pipelines.invoke("wm.estd.rosettaNet.profile:getCertForPartner", "partnerID", "certPartner");
		assertTrue(ValuesEmulator.get(out, "security") == security);
	}
}
