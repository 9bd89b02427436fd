/*
 * Holds one certificate's raw bytes (the end certificate, its private key and any CA certificates)
 * plus a default flag, and joins the certificate and CA certificates into one ordered chain array.
 * Getters hand back the stored arrays themselves, and the virtual-object callbacks do no work and
 * return true.
 */
package com.wm.estd.rosettaNet.security;

import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.rosettaNet.Utils;

import java.io.Serializable;
import java.util.Vector;

public class Certificate implements VirtualObject, Serializable {

	private byte privateKey[] = null;
	private byte cert[] = null;
	/**
	* There can be multiple cert chain
	*/
	private byte CACerts[][] = null;
	private boolean isDefault = false;

	public boolean errorOccured(
		String variableName,
		Object value,
		Exception e)
		throws VirtualObjectException {
		return true;
	}

	public byte[][] getCACerts() {
		return CACerts;
	}

	public byte[] getCert() {
		return cert;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public void init() throws VirtualObjectException {
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setCACerts(byte[][] caCert) {
		CACerts = caCert;
	}

	public void setCert(byte[] cert) {
		this.cert = cert;
	}

	public void setIsDefault(boolean isDefaultCertificate) {
		isDefault = isDefaultCertificate;
	}

	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}

	public boolean variableChanged(
		String variableName,
		Object originalValue,
		Object value)
		throws VirtualObjectException {
		return true;
	}
	
	/**
	 * Builds the chain with the certificate at index 0, followed by each CA certificate in stored
	 * order. A null CA array gives a one-element chain; for example, a certificate plus two CA
	 * certificates yields three entries, certificate first. The type argument only labels the
	 * validation messages.
	 */
	public Object[] createCerChain(String type) {
		EstdLog.methodStart("RosettaNet", 8);
		
		byte[] cert = getCert();
		byte[][] caCert = getCACerts();

		Utils.validateNull(cert, type + "/publicKey Certificate", null);
		Utils.validateNull(cert, type + "/caCert", null);

		Vector v = new Vector();
		v.add(cert);
		if (caCert != null) {
			for (int i = 0; i < caCert.length; i++) {
				v.add(caCert[i]);
			}
		}

		Object[] returner = new Object[v.size()];
		v.copyInto(returner);
		EstdLog.methodEnd("RosettaNet", 8);
		return returner;
	}

}
