package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.common.log.EstdLog;

import java.io.Serializable;

/**
 * Partner company record. It holds key and certificate bytes for signing and decryption, delivery
 * retry settings, addresses, and the preferred transport.
 */
public class Corporation implements com.wm.estd.common.virtualObjects.VirtualObject, Serializable {

	private String PartnerID = null;
	private String CorporationID = null;
	private String CorporationName = null;
	private byte PrivateKeyBytes[] = null;
	private String OrgUnitName = null;
	private String Status = null;
	/**
	 * One element per certificate. Certificate.createCerChain produces arrays of this shape.
	 */
	private Object CertificateChainBytes[] = null;
	private byte UserCertificateBytes[] = null;
	private byte DecryptPrivateKeyBytes[] = null;
	private String PreferredProtocol = null;
	/**
	 * These three retry settings all start at -1, which means not set. No range is enforced when
	 * they are assigned.
	 */
	private int DeliveryMaxRetries = -1;
	private int DeliveryRetryWait = -1;
	private int RetryFactor = -1;
	private Address Address[] = null;
	/**
	 * Starts as true. Only getActualPreferredProtocol changes it, setting it to false when the
	 * preference is a Secondary variant. Nothing in this class sets it back to true.
	 */
	private boolean isPrimary = true;
	/**
	 * Chain used with DecryptPrivateKeyBytes, kept apart from CertificateChainBytes for signing.
	 */
	private Object decryptCertChainBytes[] = null;

	/**
	 * Always returns true. variableChanged does the same.
	 */
	public boolean errorOccured( String variableName, Object value, Exception e ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	public void init() {
	}

	public boolean variableChanged( String variableName, Object originalValue, Object value ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	/**
	 * Getter method for property CertificateChainBytes.
	 * 
	 * @return - Object[]. CertificateChainBytes.
	 */
	public Object[] getCertificateChainBytes() {
		return CertificateChainBytes;
	}

	/**
	 * Setter method for property CertificateChainBytes.
	 * 
	 * @param certificateChainBytes -
	 *            Object[]. CertificateChainBytes.
	 */
	public void setCertificateChainBytes( Object[] certificateChainBytes ) {
		CertificateChainBytes = certificateChainBytes;
	}

	/**
	 * Getter method for property CorporationID.
	 * 
	 * @return - String. CorporationID.
	 */
	public String getCorporationID() {
		return CorporationID;
	}

	/**
	 * Setter method for property CorporationID.
	 * 
	 * @param corporationID -
	 *            String. CorporationID.
	 */
	public void setCorporationID( String corporationID ) {
		CorporationID = corporationID;
	}

	/**
	 * Getter method for property CorporationName.
	 * 
	 * @return - String. CorporationName.
	 */
	public String getCorporationName() {
		return CorporationName;
	}

	/**
	 * Setter method for property CorporationName.
	 * 
	 * @param corporationName -
	 *            String. CorporationName.
	 */
	public void setCorporationName( String corporationName ) {
		CorporationName = corporationName;
	}

	/**
	 * Getter method for property DecryptPrivateKeyBytes.
	 * 
	 * @return - byte[]. DecryptPrivateKeyBytes.
	 */
	public byte[] getDecryptPrivateKeyBytes() {
		return DecryptPrivateKeyBytes;
	}

	/**
	 * Setter method for property DecryptPrivateKeyBytes.
	 * 
	 * @param decryptPrivateKeyBytes -
	 *            byte[]. DecryptPrivateKeyBytes.
	 */
	public void setDecryptPrivateKeyBytes( byte[] decryptPrivateKeyBytes ) {
		DecryptPrivateKeyBytes = decryptPrivateKeyBytes;
	}

	/**
	 * Getter method for property DeliveryMaxRetries.
	 * 
	 * @return - int. DeliveryMaxRetries.
	 */
	public int getDeliveryMaxRetries() {
		return DeliveryMaxRetries;
	}

	/**
	 * Setter method for property DeliveryMaxRetries.
	 * 
	 * @param deliveryMaxRetries -
	 *            int. DeliveryMaxRetries.
	 */
	public void setDeliveryMaxRetries( int deliveryMaxRetries ) {
		DeliveryMaxRetries = deliveryMaxRetries;
	}

	/**
	 * Getter method for property DeliveryRetryWait.
	 * 
	 * @return - int. DeliveryRetryWait.
	 */
	public int getDeliveryRetryWait() {
		return DeliveryRetryWait;
	}

	/**
	 * Setter method for property DeliveryRetryWait.
	 * 
	 * @param deliveryRetryWait -
	 *            int. DeliveryRetryWait.
	 */
	public void setDeliveryRetryWait( int deliveryRetryWait ) {
		DeliveryRetryWait = deliveryRetryWait;
	}

	/**
	 * Getter method for property OrgUnitName.
	 * 
	 * @return - String. OrgUnitName.
	 */
	public String getOrgUnitName() {
		return OrgUnitName;
	}

	/**
	 * Setter method for property OrgUnitName.
	 * 
	 * @param orgUnitName -
	 *            String. OrgUnitName.
	 */
	public void setOrgUnitName( String orgUnitName ) {
		OrgUnitName = orgUnitName;
	}

	/**
	 * Getter method for property PartnerID.
	 * 
	 * @return - String. PartnerID.
	 */
	public String getPartnerID() {
		return PartnerID;
	}

	/**
	 * Setter method for property PartnerID.
	 * 
	 * @param partnerID -
	 *            String. PartnerID.
	 */
	public void setPartnerID( String partnerID ) {
		PartnerID = partnerID;
	}

	/**
	 * Getter method for property PreferredProtocol.
	 * 
	 * @return - String. PreferredProtocol.
	 */
	public String getPreferredProtocol() {
		return PreferredProtocol;
	}

	/**
	 * Setter method for property PreferredProtocol.
	 * 
	 * @param preferredProtocol -
	 *            String. PreferredProtocol.
	 */
	public void setPreferredProtocol( String preferredProtocol ) {
		PreferredProtocol = preferredProtocol;
	}

	/**
	 * Getter method for property PrivateKeyBytes.
	 * 
	 * @return - byte[]. PrivateKeyBytes.
	 */
	public byte[] getPrivateKeyBytes() {
		return PrivateKeyBytes;
	}

	/**
	 * Setter method for property PrivateKeyBytes.
	 * 
	 * @param privateKeyBytes -
	 *            byte[]. PrivateKeyBytes.
	 */
	public void setPrivateKeyBytes( byte[] privateKeyBytes ) {
		PrivateKeyBytes = privateKeyBytes;
	}

	/**
	 * Getter method for property RetryFactor.
	 * 
	 * @return - int. RetryFactor.
	 */
	public int getRetryFactor() {
		return RetryFactor;
	}

	/**
	 * Setter method for property RetryFactor.
	 * 
	 * @param retryFactor -
	 *            int. RetryFactor.
	 */
	public void setRetryFactor( int retryFactor ) {
		RetryFactor = retryFactor;
	}

	/**
	 * Getter method for property Status.
	 * 
	 * @return - String. Status.
	 */
	public String getStatus() {
		return Status;
	}

	/**
	 * Setter method for property Status.
	 * 
	 * @param status -
	 *            String. Status.
	 */
	public void setStatus( String status ) {
		Status = status;
	}

	/**
	 * Getter method for property UserCertificateBytes.
	 * 
	 * @return - byte[]. UserCertificateBytes.
	 */
	public byte[] getUserCertificateBytes() {
		return UserCertificateBytes;
	}

	/**
	 * Setter method for property UserCertificateBytes.
	 * 
	 * @param userCertificateBytes -
	 *            byte[]. UserCertificateBytes.
	 */
	public void setUserCertificateBytes( byte[] userCertificateBytes ) {
		UserCertificateBytes = userCertificateBytes;
	}

	/**
	 * Getter method for property decryptCertChainBytes.
	 * 
	 * @return - Object[]. decryptCertChainBytes.
	 */
	public Object[] getDecryptCertChainBytes() {
		return decryptCertChainBytes;
	}

	/**
	 * Setter method for property decryptCertChainBytes.
	 * 
	 * @param decryptCertChainBytes -
	 *            Object[]. decryptCertChainBytes.
	 */
	public void setDecryptCertChainBytes( Object[] decryptCertChainBytes ) {
		this.decryptCertChainBytes = decryptCertChainBytes;
	}

	/**
	 * Getter method for property Address.
	 * 
	 * @return - com.wm.estd.rosettaNet.tpa.Address[]. Address.
	 */
	public com.wm.estd.rosettaNet.tpa.Address[] getAddress() {
		return Address;
	}

	/**
	 * Setter method for property Address.
	 * 
	 * @param address -
	 *            com.wm.estd.rosettaNet.tpa.Address[]. Address.
	 */
	public void setAddress( com.wm.estd.rosettaNet.tpa.Address[] address ) {
		Address = address;
	}

	/**
	 * Reads true only until getActualPreferredProtocol has seen a Secondary protocol. Call that
	 * method first if the value matters.
	 */
	public boolean isPrimary() {
		return isPrimary;
	}

	/**
	 * Maps the preferred protocol to its transport name and clears isPrimary
	 * for the secondary variants.
	 */
	public String getActualPreferredProtocol() {
		// Every return path calls methodEnd before returning, so the start and end log calls stay
		// paired.
		EstdLog.methodStart( "RosettaNet", 8 );
		String preferedProtocol = getPreferredProtocol();
		// A null preference returns null and leaves isPrimary unchanged.
		if ( preferedProtocol == null ) {
			EstdLog.methodEnd( "RosettaNet", 8 );
			return null;
		}
		else if ( "Primary HTTP".equalsIgnoreCase( preferedProtocol ) || "Secondary HTTP".equalsIgnoreCase( preferedProtocol ) ) {
			EstdLog.methodEnd( "RosettaNet", 8 );

			if ( "Secondary HTTP".equalsIgnoreCase( preferedProtocol ) ) isPrimary = false;
			return "http";
		}
		else if ( "Primary HTTPS".equalsIgnoreCase( preferedProtocol ) || "Secondary HTTPS".equalsIgnoreCase( preferedProtocol ) ) {
			EstdLog.methodEnd( "RosettaNet", 8 );
			if ( "Secondary HTTPS".equalsIgnoreCase( preferedProtocol ) ) isPrimary = false;
			return "https";
		}
		else if ( "Primary E-mail".equalsIgnoreCase( preferedProtocol ) || "Secondary E-mail".equalsIgnoreCase( preferedProtocol ) ) {
			EstdLog.methodEnd( "RosettaNet", 8 );
			if ( "Secondary E-mail".equalsIgnoreCase( preferedProtocol ) ) isPrimary = false;
			return "smtp";
		}
		else {
			EstdLog.methodEnd( "RosettaNet", 8 );
			return preferedProtocol;
		}
	}

}
