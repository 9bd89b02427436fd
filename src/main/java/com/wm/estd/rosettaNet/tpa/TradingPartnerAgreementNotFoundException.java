/*
 * RosettaNetException whose message is localized from one of two keys: one taking sender, receiver
 * and agreement IDs, one taking a full agreement name.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class TradingPartnerAgreementNotFoundException extends RosettaNetException {

	public TradingPartnerAgreementNotFoundException(String senderId, String receiverId, String tpaId) {
		super(RosettaNetModule.localize("ESRN.000000.000039", senderId, receiverId, tpaId));
	}

	public TradingPartnerAgreementNotFoundException(String fullTPAName) {
		super(RosettaNetModule.localize("ESRN.000000.000036", fullTPAName));
	}
}
