/*
 * Tests the services that identify trading partners and read their profiles, certificates and
 * agreements, plus the TradingPartnerAgreement and TradingPartnerInfo classes that load the same
 * data by external DUNS ids. Profiles and agreements are put straight into ProfileStore and
 * TPAStore, which persist across tests, so each test uses its own partner ids. firstDocInfo builds
 * the sender and receiver of a first document; profile builds a complete partner record with one
 * DUNS id, one HTTP delivery and a default signing record.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.estd.rosettaNet.tpa.PartnerProfileIsInactiveException;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.estd.rosettaNet.tpa.TradingPartnerInfo;

import org.junit.Test;

public class profileTest {

	private static IData firstDocInfo() {
		// The Buyer role name carries a trailing space, which getInternalIDs must trim: secondRole
		// comes back as "Buyer".
		return Pipelines.of("firstDocInfo", Pipelines.of(
				"sender", Pipelines.of("internalId", "buyerId", "roleName", "Buyer "),
				"receiver", Pipelines.of("internalId", "sellerId", "roleName", "Seller")));
	}

	@Test
	public void getInternalIDsOrdersPartnersByFocalRole() throws Exception {
		// With focal role Seller the ids swap so the focal partner sends: senderID sellerId,
		// receiverID buyerId, secondRole Buyer. tpaSenderID keeps the first document's sender,
		// buyerId.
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
			// A blank focal role counts as missing; the error starts with its message key and
			// names the field.
			Pipelines.invoke("wm.estd.rosettaNet.profile:getInternalIDs", "focalRole", " ", "parameters", firstDocInfo());
			fail("a blank focal role was accepted");
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[ESIPRT.000000.000011]") && e.getMessage().contains("focalRole"));
		}
	}

	@Test
	public void getProfileIDReadsRolesThenRoleBindings() throws Exception {
		// A roles record that maps the role name to an id is read first.
		IData out = Pipelines.invoke("wm.estd.rosettaNet.profile:getProfileID", "roleName", "Buyer",
				"roles", Pipelines.of("Buyer", "p1"));
		assertEquals("p1", ValuesEmulator.getString(out, "profileID"));
		IData bindings = Pipelines.of("roleInfo", Pipelines.of("roleBindings", Pipelines.of("Buyer", Pipelines.of("partnerId", "p2"))));
		// Without roles, the id comes from parameters/roleInfo/roleBindings/<role>/partnerId.
		out = Pipelines.invoke("wm.estd.rosettaNet.profile:getProfileID", "roleName", "Buyer", "parameters", bindings);
		assertEquals("p2", ValuesEmulator.getString(out, "profileID"));
	}

	@Test(expected = ServiceException.class)
	public void getProfileIDRefusesAnUnboundRole() throws Exception {
		IData bindings = Pipelines.of("roleInfo", Pipelines.of("roleBindings", Pipelines.of("Buyer", Pipelines.of("partnerId", "p2"))));
		// Only Buyer is bound, so asking for Seller must throw.
		Pipelines.invoke("wm.estd.rosettaNet.profile:getProfileID", "roleName", "Seller", "parameters", bindings);
	}

	@Test
	public void createCertChainListPutsTheUserCertificateFirst() throws Exception {
		byte[] user = { 1 };
		byte[][] chain = { { 2 }, { 3 } };
		IData out = Pipelines.invoke("wm.estd.rosettaNet.profile:createCertChainList", "userCertBytes", user, "certChainBytes", chain);
		// The user certificate comes first, then the chain in its given order; assertArrayEquals
		// compares the nested byte arrays by content.
		assertArrayEquals(new Object[] { user, chain[0], chain[1] }, (Object[]) ValuesEmulator.get(out, "certChain"));
		out = Pipelines.invoke("wm.estd.rosettaNet.profile:createCertChainList", "certChainBytes", chain);
		// Without a user certificate no certChain is produced at all, even though a chain was
		// given.
		assertNull(ValuesEmulator.get(out, "certChain"));
	}

	@Test
	public void getCertForPartnerReturnsThePartnersSecurityRecord() throws Exception {
		IData security = Pipelines.of("signInfo", Pipelines.of("isDefault", "true"));
		ProfileStore.add(Pipelines.of("internalId", "certPartner", "security", security));
		IData out = Pipelines.invoke("wm.estd.rosettaNet.profile:getCertForPartner", "partnerID", "certPartner");
		IData signInfo = (IData) ValuesEmulator.get((IData) ValuesEmulator.get(out, "security"), "signInfo");
		assertEquals("true", ValuesEmulator.getString(signInfo, "isDefault"));
	}

	/**
	 * CorporationName is the internal id plus " Corp", which loadTPARefusesAnInactiveSender looks
	 * for in its error message.
	 */
	private static IData profile(String internalId, String duns, String status) {
		return Pipelines.of("internalId", internalId,
				"Corporate", Pipelines.of("PartnerID", internalId, "CorporationName", internalId + " Corp", "Status", status,
						"PreferredProtocol", "Primary HTTP"),
				"ID", new IData[] { Pipelines.of("ExternalID", duns, "idTypeName", "DUNS") },
				"Delivery", new IData[] { Pipelines.of("Protocol", "http", "Host", "127.0.0.1", "Port", "5555") },
				"security", Pipelines.of("signInfo", Pipelines.of("isDefault", "true")));
	}

	@Test
	public void getTPAInfoReturnsTheAgreementWithItsPartners() throws Exception {
		ProfileStore.add(profile("buyer", "123456789", "Active"));
		ProfileStore.add(profile("seller", "987654321", "Active"));
		// The agreement runs buyer to seller for Pip3A4PurchaseOrderRequest, and its Process
		// record carries the transport and process code checked below.
		TPAStore.add(new TPA("Pip3A4PurchaseOrderRequest", "buyer", "seller", "Agreed", "wm.ip.rn.rec:UserParameters",
				Pipelines.of("Process", Pipelines.of("Transport", "RNIF", "TransportVersion", "2.0", "ProcessCode", "3A4"))));
		IData out = Pipelines.invoke("wm.estd.rosettaNet.profile:getTPAInfo", "senderID", "buyer", "receiverID", "seller",
				"tpaSenderID", "buyer", "tpaReceiverID", "seller", "docTypeName", "Pip3A4PurchaseOrderRequest");
		IData tpa = (IData) ValuesEmulator.get(out, "TPA");
		assertEquals("3A4", ValuesEmulator.getString((IData) ValuesEmulator.get(tpa, "Process"), "ProcessCode"));
		IData sender = (IData) ValuesEmulator.get(tpa, "Sender");
		assertEquals("buyer", ValuesEmulator.getString(sender, "internalId"));
		// The sender profile has a security record, but the agreement's copy must come without it.
		assertNull(ValuesEmulator.get(sender, "security"));

		// loadTPA finds the same agreement from the partners' DUNS ids rather than their internal
		// ids.
		TradingPartnerAgreement loaded = TradingPartnerAgreement.loadTPA(new TradingPartnerInfo("DUNS", "123456789"),
				new TradingPartnerInfo("DUNS", "987654321"), "Pip3A4PurchaseOrderRequest");
		// The name joins Transport and TransportVersion with a space: RNIF and 2.0 give "RNIF
		// 2.0".
		assertEquals("RNIF 2.0", loaded.getFullyQualifiedTransportName());
		assertEquals("seller Corp", loaded.getReceiver().getCorporate().getCorporationName());
		// No agreement exists from seller to buyer, so the output has no TPA key; first returns
		// false and the expression yields null.
		assertNull(Pipelines.invoke("wm.estd.rosettaNet.profile:getTPAInfo", "senderID", "seller", "receiverID", "buyer",
				"docTypeName", "Pip3A4PurchaseOrderRequest").getCursor().first("TPA") ? "TPA" : null);
	}

	@Test
	public void getTPInfoGivesTheProfileWithSecurityOnRequest() throws Exception {
		ProfileStore.add(profile("carrier", "333333333", "Active"));
		// getSecurity is passed as the string "true", and the returned profile then includes its
		// security record.
		IData tpInfo = (IData) ValuesEmulator.get(Pipelines.invoke("wm.estd.rosettaNet.profile:getTPInfo", "id", "carrier", "getSecurity", "true"), "TPInfo");
		assertEquals("333333333", ValuesEmulator.getString(((IData[]) ValuesEmulator.get(tpInfo, "ID"))[0], "ExternalID"));
		assertNotNull(ValuesEmulator.get(tpInfo, "security"));
		// The preferred delivery is the profile's single http entry.
		TradingPartnerInfo info = TradingPartnerInfo.loadTradingPartnerInfo("carrier", true);
		assertEquals("http", info.getPreferedDelivery().getProtocol());
	}

	@Test
	public void loadTPARefusesAnInactiveSender() throws Exception {
		// The sender's profile Status is Inactive, so loading the agreement must fail with an
		// exception that names the sender's corporation.
		ProfileStore.add(profile("gone", "444444444", "Inactive"));
		ProfileStore.add(profile("shop", "555555555", "Active"));
		TPAStore.add(new TPA("Pip3A4PurchaseOrderRequest", "gone", "shop", "Agreed", "wm.ip.rn.rec:UserParameters", null));
		try {
			TradingPartnerAgreement.loadTPA(new TradingPartnerInfo("DUNS", "444444444"), new TradingPartnerInfo("DUNS", "555555555"),
					"Pip3A4PurchaseOrderRequest");
			fail("an inactive sender was accepted");
		} catch (PartnerProfileIsInactiveException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("gone Corp"));
		}
	}
}
