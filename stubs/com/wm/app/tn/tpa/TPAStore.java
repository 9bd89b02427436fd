// Stand-in for the partner server's agreement store (com.wm.app.tn.tpa.TPAStore): in memory.
package com.wm.app.tn.tpa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TPAStore {

	private static final List<TPA> TPAS = new CopyOnWriteArrayList<TPA>();

	public static TPA[] getAllTPAs() {
		return TPAS.toArray(new TPA[0]);
	}

	/** The agreement of these partners and id, or null. */
	public static TPA get(String senderId, String receiverId, String agreementId) {
		for (TPA tpa : TPAS) {
			if (tpa.getSenderId().equals(senderId) && tpa.getReceiverId().equals(receiverId) && tpa.getAgreementId().equals(agreementId)) {
				return tpa;
			}
		}
		return null;
	}

	public static void add(TPA tpa) {
		TPAS.add(tpa);
	}
}
