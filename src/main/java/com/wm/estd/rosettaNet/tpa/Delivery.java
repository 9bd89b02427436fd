package com.wm.estd.rosettaNet.tpa;

/**
 * One delivery method of a partner profile: its protocol ("http", "https" or "smtp"), whether it
 * is the primary address, and where it delivers to.
 */
public class Delivery implements com.wm.estd.common.virtualObjects.VirtualObject, java.io.Serializable {

	private String Protocol = null;
	/**
	 * Defaults to true, so a delivery that gives no PrimaryAddr counts as the primary address of
	 * its protocol.
	 */
	private boolean PrimaryAddr = true;
	/**
	 * Null for an "smtp" delivery, which delivers to Email instead.
	 */
	private String Host = null;
	/**
	 * 0 means no port was given.
	 */
	private int Port = 0;
	private String Location = null;
	private String UserName = null;
	private String Password = null;
	private String Email = null;

	public boolean errorOccured( String variableName, Object value, Exception e ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	public void init() throws com.wm.estd.common.virtualObjects.VirtualObjectException {
	}

	public boolean variableChanged( String variableName, Object originalValue, Object value ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	/**
	 * A protocol name equals the delivery of that protocol, case aside, which is how
	 * NetworkTransport picks the transport for a delivery.
	 */
	public boolean equals( Object o ) {
		// A delivery with no protocol matches no name, and a null argument is not a String, so
		// neither throws.
		if ( o instanceof String ) return Protocol != null && Protocol.equalsIgnoreCase( (String) o );
		// Anything but a String falls back to identity.
		return super.equals( o );
	}

	public String getProtocol() {
		return Protocol;
	}

	public void setProtocol( String protocol ) {
		Protocol = protocol;
	}

	public boolean getPrimaryAddr() {
		return PrimaryAddr;
	}

	public void setPrimaryAddr( boolean primaryAddr ) {
		PrimaryAddr = primaryAddr;
	}

	public String getHost() {
		return Host;
	}

	public void setHost( String host ) {
		Host = host;
	}

	public int getPort() {
		return Port;
	}

	public void setPort( int port ) {
		Port = port;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation( String location ) {
		Location = location;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName( String userName ) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword( String password ) {
		Password = password;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail( String email ) {
		Email = email;
	}
}
