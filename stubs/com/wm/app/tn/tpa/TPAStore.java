// Stand-in for the partner server's agreement store (com.wm.app.tn.tpa.TPAStore): in memory.
package com.wm.app.tn.tpa;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class TPAStore {

	private static final List<TPA> TPAS = new CopyOnWriteArrayList<TPA>();

	public static TPA[] getAllTPAs() {
		return TPAS.toArray(new TPA[0]);
	}

	/** The agreement of these partners and id, or null; a missing id matches only a missing one. */
	public static TPA get(String senderId, String receiverId, String agreementId) {
		for (TPA tpa : TPAS) {
			if (Objects.equals(tpa.getSenderId(), senderId) && Objects.equals(tpa.getReceiverId(), receiverId)
					&& Objects.equals(tpa.getAgreementId(), agreementId)) {
				return tpa;
			}
		}
		return null;
	}

	public static void add(TPA tpa) {
		TPAS.add(tpa);
	}
}
