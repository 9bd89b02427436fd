/*
 * Groups the four Certificate objects used for signing, decrypting, encrypting and verifying, each
 * null until its setter runs. Each is held by reference, so a change made through a returned
 * Certificate is seen here too. The virtual-object callbacks do nothing and always return true.
 */
package com.wm.estd.rosettaNet.security;

import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;

import java.io.Serializable;

public class Security implements VirtualObject, Serializable {

	private Certificate signInfo = null;
	private Certificate decryptInfo = null;
	private Certificate encryptInfo = null;
	private Certificate verifyInfo = null;

	public boolean errorOccured(
		String variableName,
		Object value,
		Exception e)
		throws VirtualObjectException {
		return true;
	}

	public Certificate getDecryptInfo() {
		return decryptInfo;
	}

	public Certificate getEncryptInfo() {
		return encryptInfo;
	}

	public Certificate getSignInfo() {
		return signInfo;
	}

	public Certificate getVerifyInfo() {
		return verifyInfo;
	}

	public void init() throws VirtualObjectException {
	}

	public void setDecryptInfo(Certificate decryptInfo) {
		this.decryptInfo = decryptInfo;
	}

	public void setEncryptInfo(Certificate encryptInfo) {
		this.encryptInfo = encryptInfo;
	}

	public void setSignInfo(Certificate signInfo) {
		this.signInfo = signInfo;
	}

	public void setVerifyInfo(Certificate verifyInfo) {
		this.verifyInfo = verifyInfo;
	}

	public boolean variableChanged(
		String variableName,
		Object originalValue,
		Object value)
		throws VirtualObjectException {
		return true;
	}

}
