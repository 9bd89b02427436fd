package com.wm.estd.rosettaNet.tpa;

/**
 * Plain address record tied to a partner and a contact. All fields, SequenceNumber included, are
 * strings and default to null.
 */
public class Address implements com.wm.estd.common.virtualObjects.VirtualObject, java.io.Serializable {

	private String AddressID = null;
	private String PartnerID = null;
	private String ContactID = null;
	private String AddressLine1 = null;
	private String AddressLine2 = null;
	private String AddressLine3 = null;
	private String City = null;
	private String State_Province = null;
	private String Zip_PostalCode = null;
	private String Country = null;
	/**
	 * Kept as a String here, while ContactInfo and GlobalBusinessIdentifier keep their
	 * SequenceNumber as an int.
	 */
	private String SequenceNumber = null;

	/**
	 * Always returns true. variableChanged also always returns true, so every value is accepted.
	 */
	public boolean errorOccured( String variableName, Object value, Exception e ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	/**
	 * Does nothing; all fields keep their null defaults.
	 */
	public void init() throws com.wm.estd.common.virtualObjects.VirtualObjectException {
	}

	public boolean variableChanged( String variableName, Object originalValue, Object value ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	/**
	 * Getter method for property AddressID.
	 * 
	 * @return - String. AddressID.
	 */
	public String getAddressID() {
		return AddressID;
	}

	/**
	 * Setter method for property AddressID.
	 * 
	 * @param addressID -
	 *            String. AddressID.
	 */
	public void setAddressID( String addressID ) {
		AddressID = addressID;
	}

	/**
	 * Getter method for property AddressLine1.
	 * 
	 * @return - String. AddressLine1.
	 */
	public String getAddressLine1() {
		return AddressLine1;
	}

	/**
	 * Setter method for property AddressLine1.
	 * 
	 * @param addressLine1 -
	 *            String. AddressLine1.
	 */
	public void setAddressLine1( String addressLine1 ) {
		AddressLine1 = addressLine1;
	}

	/**
	 * Getter method for property AddressLine2.
	 * 
	 * @return - String. AddressLine2.
	 */
	public String getAddressLine2() {
		return AddressLine2;
	}

	/**
	 * Setter method for property AddressLine2.
	 * 
	 * @param addressLine2 -
	 *            String. AddressLine2.
	 */
	public void setAddressLine2( String addressLine2 ) {
		AddressLine2 = addressLine2;
	}

	/**
	 * Getter method for property AddressLine3.
	 * 
	 * @return - String. AddressLine3.
	 */
	public String getAddressLine3() {
		return AddressLine3;
	}

	/**
	 * Setter method for property AddressLine3.
	 * 
	 * @param addressLine3 -
	 *            String. AddressLine3.
	 */
	public void setAddressLine3( String addressLine3 ) {
		AddressLine3 = addressLine3;
	}

	/**
	 * Getter method for property City.
	 * 
	 * @return - String. City.
	 */
	public String getCity() {
		return City;
	}

	/**
	 * Setter method for property City.
	 * 
	 * @param city -
	 *            String. City.
	 */
	public void setCity( String city ) {
		City = city;
	}

	/**
	 * Getter method for property ContactID.
	 * 
	 * @return - String. ContactID.
	 */
	public String getContactID() {
		return ContactID;
	}

	/**
	 * Setter method for property ContactID.
	 * 
	 * @param contactID -
	 *            String. ContactID.
	 */
	public void setContactID( String contactID ) {
		ContactID = contactID;
	}

	/**
	 * Getter method for property Country.
	 * 
	 * @return - String. Country.
	 */
	public String getCountry() {
		return Country;
	}

	/**
	 * Setter method for property Country.
	 * 
	 * @param country -
	 *            String. Country.
	 */
	public void setCountry( String country ) {
		Country = country;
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
	 * Getter method for property SequenceNumber.
	 * 
	 * @return - String. SequenceNumber.
	 */
	public String getSequenceNumber() {
		return SequenceNumber;
	}

	/**
	 * Setter method for property SequenceNumber.
	 * 
	 * @param sequenceNumber -
	 *            String. SequenceNumber.
	 */
	public void setSequenceNumber( String sequenceNumber ) {
		SequenceNumber = sequenceNumber;
	}

	/**
	 * Getter method for property State_Province.
	 * 
	 * @return - String. State_Province.
	 */
	public String getState_Province() {
		return State_Province;
	}

	/**
	 * Setter method for property State_Province.
	 * 
	 * @param stateProvince -
	 *            String. State_Province.
	 */
	public void setState_Province( String stateProvince ) {
		State_Province = stateProvince;
	}

	/**
	 * Getter method for property Zip_PostalCode.
	 * 
	 * @return - String. Zip_PostalCode.
	 */
	public String getZip_PostalCode() {
		return Zip_PostalCode;
	}

	/**
	 * Setter method for property Zip_PostalCode.
	 * 
	 * @param zipPostalCode -
	 *            String. Zip_PostalCode.
	 */
	public void setZip_PostalCode( String zipPostalCode ) {
		Zip_PostalCode = zipPostalCode;
	}

}
