package com.wm.estd.rosettaNet.tpa;

/**
 * Contact record for a partner, optionally linked to one Address.
 */
public class ContactInfo implements com.wm.estd.common.virtualObjects.VirtualObject, java.io.Serializable {

	private String PartnerID = null;
	private String ContactID = null;
	private String GivenName = null;
	private String Surname = null;
	/**
	 * -1 is the default until a value is set, so callers can tell it apart from any real
	 * non-negative number.
	 */
	private int SequenceNumber = -1;
	/**
	 * Uses the same -1 default as SequenceNumber. The meaning of the other codes is not defined in
	 * this class.
	 */
	private int Type = -1;
	private String Role = null;
	private String EmailAddress = null;
	private String TelNumber = null;
	private String TelExtension = null;
	private String FaxNumber = null;
	private String PagerNumber = null;
	/**
	 * The field shares its name with its type, so the full package name is used in the accessor
	 * signatures to refer to the class.
	 */
	private Address Address = null;

	/**
	 * Getter method for property Address.
	 * 
	 * @return - com.wm.estd.rosettaNet.tpa.Address. Address.
	 */
	public com.wm.estd.rosettaNet.tpa.Address getAddress() {
		return Address;
	}

	/**
	 * Setter method for property Address.
	 * 
	 * @param address -
	 *            com.wm.estd.rosettaNet.tpa.Address. Address.
	 */
	public void setAddress( com.wm.estd.rosettaNet.tpa.Address address ) {
		Address = address;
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
	 * Getter method for property EmailAddress.
	 * 
	 * @return - String. EmailAddress.
	 */
	public String getEmailAddress() {
		return EmailAddress;
	}

	/**
	 * Setter method for property EmailAddress.
	 * 
	 * @param emailAddress -
	 *            String. EmailAddress.
	 */
	public void setEmailAddress( String emailAddress ) {
		EmailAddress = emailAddress;
	}

	/**
	 * Getter method for property FaxNumber.
	 * 
	 * @return - String. FaxNumber.
	 */
	public String getFaxNumber() {
		return FaxNumber;
	}

	/**
	 * Setter method for property FaxNumber.
	 * 
	 * @param faxNumber -
	 *            String. FaxNumber.
	 */
	public void setFaxNumber( String faxNumber ) {
		FaxNumber = faxNumber;
	}

	/**
	 * Getter method for property GivenName.
	 * 
	 * @return - String. GivenName.
	 */
	public String getGivenName() {
		return GivenName;
	}

	/**
	 * Setter method for property GivenName.
	 * 
	 * @param givenName -
	 *            String. GivenName.
	 */
	public void setGivenName( String givenName ) {
		GivenName = givenName;
	}

	/**
	 * Getter method for property PagerNumber.
	 * 
	 * @return - String. PagerNumber.
	 */
	public String getPagerNumber() {
		return PagerNumber;
	}

	/**
	 * Setter method for property PagerNumber.
	 * 
	 * @param pagerNumber -
	 *            String. PagerNumber.
	 */
	public void setPagerNumber( String pagerNumber ) {
		PagerNumber = pagerNumber;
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
	 * Getter method for property Role.
	 * 
	 * @return - String. Role.
	 */
	public String getRole() {
		return Role;
	}

	/**
	 * Setter method for property Role.
	 * 
	 * @param role -
	 *            String. Role.
	 */
	public void setRole( String role ) {
		Role = role;
	}

	/**
	 * Getter method for property SequenceNumber.
	 * 
	 * @return - int. SequenceNumber.
	 */
	public int getSequenceNumber() {
		return SequenceNumber;
	}

	/**
	 * Setter method for property SequenceNumber.
	 * 
	 * @param sequenceNumber -
	 *            int. SequenceNumber.
	 */
	public void setSequenceNumber( int sequenceNumber ) {
		SequenceNumber = sequenceNumber;
	}

	/**
	 * Getter method for property Surname.
	 * 
	 * @return - String. Surname.
	 */
	public String getSurname() {
		return Surname;
	}

	/**
	 * Setter method for property Surname.
	 * 
	 * @param surname -
	 *            String. Surname.
	 */
	public void setSurname( String surname ) {
		Surname = surname;
	}

	/**
	 * Getter method for property TelExtension.
	 * 
	 * @return - String. TelExtension.
	 */
	public String getTelExtension() {
		return TelExtension;
	}

	/**
	 * Setter method for property TelExtension.
	 * 
	 * @param telExtension -
	 *            String. TelExtension.
	 */
	public void setTelExtension( String telExtension ) {
		TelExtension = telExtension;
	}

	/**
	 * Getter method for property TelNumber.
	 * 
	 * @return - String. TelNumber.
	 */
	public String getTelNumber() {
		return TelNumber;
	}

	/**
	 * Setter method for property TelNumber.
	 * 
	 * @param telNumber -
	 *            String. TelNumber.
	 */
	public void setTelNumber( String telNumber ) {
		TelNumber = telNumber;
	}

	/**
	 * Getter method for property Type.
	 * 
	 * @return - int. Type.
	 */
	public int getType() {
		return Type;
	}

	/**
	 * Setter method for property Type.
	 * 
	 * @param type -
	 *            int. Type.
	 */
	public void setType( int type ) {
		Type = type;
	}

	/**
	 * Does nothing, and unlike the interface signature it declares no exception.
	 */
	public void init() {

	}

	/**
	 * Always returns true. variableChanged also returns true for every change.
	 */
	public boolean errorOccured( String variableName, Object value, Exception e ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	public boolean variableChanged( String variableName, Object originalValue, Object value ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

}
