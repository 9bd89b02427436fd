// Stand-in for the partner server's agreement (com.wm.app.tn.tpa.TPA): partners, agreement id, status and data.
package com.wm.app.tn.tpa;

import com.wm.data.IData;
import com.wm.data.IDataUtil;

public class TPA {

	private final String agreementId;
	private final String senderId;
	private final String receiverId;
	private final String status;
	private final String dataSchema;
	private final IData data;

	public TPA(String agreementId, String senderId, String receiverId, String status, String dataSchema, IData data) {
		this.agreementId = agreementId;
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.status = status;
		this.dataSchema = dataSchema;
		this.data = data;
	}

	public String getAgreementId() {
		return agreementId;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	/** A copy of the agreement's data, as a database hands out. */
	public IData getData() {
		return data == null ? null : IDataUtil.deepClone(data);
	}

	public String toString() {
		return agreementId + " " + senderId + " -> " + receiverId + " (" + status + ", " + dataSchema + ")";
	}
}
