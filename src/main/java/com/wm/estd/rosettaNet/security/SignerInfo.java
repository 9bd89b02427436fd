/*
 * Carries what a signing step needs: a certificate chain, a hash algorithm name, profile and key
 * aliases, and raw key bytes, each null until set. The chain is typed Object[], the same type that
 * Certificate.createCerChain returns. Unlike the other holders shown, it does not implement
 * Serializable. The virtual-object callbacks do nothing and return true.
 */
package com.wm.estd.rosettaNet.security;

import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;

public class SignerInfo implements VirtualObject {

	private Object certChain[] = null;
	private String hashAlgorithm = null;
	private String profileAlias = null;
	private String keyAlias = null;
	private byte key[] = null;

	public boolean errorOccured( String variableName, Object value, Exception e ) throws VirtualObjectException {
		return true;
	}

	public void init() throws VirtualObjectException {
	}

	public boolean variableChanged( String variableName, Object originalValue, Object value ) throws VirtualObjectException {
		return true;
	}

	public Object[] getCertChain() {
		return certChain;
	}

	public void setCertChain( Object[] certChain ) {
		this.certChain = certChain;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setHashAlgorithm( String hashAlgorithm ) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey( byte[] key ) {
		this.key = key;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias( String keyAlias ) {
		this.keyAlias = keyAlias;
	}

	public String getProfileAlias() {
		return profileAlias;
	}

	public void setProfileAlias( String profileAlias ) {
		this.profileAlias = profileAlias;
	}
}
