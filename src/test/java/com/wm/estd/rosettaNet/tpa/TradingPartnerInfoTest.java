/*
 * Checks that when the active identifier is chosen by id value alone and a GLN and a DUNS
 * identifier share that value, the DUNS one ends up active. This holds even though the DUNS
 * identifier starts inactive and the GLN identifier comes first in the array.
 */
package com.wm.estd.rosettaNet.tpa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import wm.estd.rosettaNet.Pipelines;

public class TradingPartnerInfoTest {

	@Test
	public void theMessagesIdActivatesTheDunsIdentifierAfterAnotherTypeWithTheSameId() throws Exception {
		// Starts the package before the id types are loaded.
		Pipelines.of();
		GlobalBusinessIdentifier gln = new GlobalBusinessIdentifier("GLN", "111111111");
		gln.loadIdType();
		GlobalBusinessIdentifier duns = new GlobalBusinessIdentifier("DUNS", "111111111");
		duns.loadIdType();
		duns.setActive(false);
		TradingPartnerInfo partner = new TradingPartnerInfo();
		partner.setID(new GlobalBusinessIdentifier[] { gln, duns });
		partner.setActiveGlobalBusinessIdentifier("111111111");
		assertEquals(duns, partner.getActiveGlobalBusinessIdentifier());
	}
}
