/*
 * Pairs an external business identifier value with its type, which is known either by name or by
 * number, and resolves one from the other through LookupStore. The name constructor leaves the
 * number to loadIdType, and the numeric constructor leaves the name to loadIdTypeName. Each of
 * these caches its result in its field and skips the store once that field is set. Store failures
 * are logged and rethrown as RosettaNetException with the original cause kept.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.LookupStoreException;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class GlobalBusinessIdentifier implements VirtualObject, Serializable {

	public static final String DUNS = "DUNS";

	private String ExternalID = null;
	/**
	 * -1 means the numeric type is not resolved yet; loadIdType checks for exactly this value.
	 */
	private int IDType = -1;
	private int SequenceNumber = -1;
	private String PartnerIDID = null;
	/**
	 * Starts true, so a new identifier counts as active until setActive(false) is called.
	 */
	private boolean active = true;

	private String idTypeName = null;

	public GlobalBusinessIdentifier() {
	}

	public GlobalBusinessIdentifier( String idTypeName, String value ) throws RosettaNetException {
		EstdLog.methodStart( "RosettaNet", 8 );
		// A null type name falls back to DUNS, so a later loadIdType has a name to look up.
		if ( idTypeName == null ) idTypeName = DUNS;
		setIdTypeName( idTypeName );
		setExternalID( value );
		EstdLog.methodEnd( "RosettaNet", 8 );
	}
	
	public void loadIdType() throws RosettaNetException {
		EstdLog.methodStart( "RosettaNet", 8 );
		
		// Already resolved, either by the numeric constructor or by an earlier call, so the store
		// is not queried again.
		if ( getIDType() != -1 ) return;
		
		Integer idType;
		try {
			idType = LookupStore.getExternalIDType( getIdTypeName() );
			// A null result means the store holds no type under this name; that case is reported
			// with the name itself.
			if ( idType == null ) { throw new UnknownGlobalBusinessIdentifierTypeException( getIdTypeName() ); }
		}
		catch ( LookupStoreException e ) {
			// Store failures are logged and wrapped in a localized message naming the type, with
			// the original exception kept as the cause.
			String exceptionString = RosettaNetModule.localize( "ESRN.000000.000017", getIdTypeName() );
			EstdLog.log( exceptionString, 4, "RosettaNet", e );
			throw new RosettaNetException( e, exceptionString );
		}
		setIDType( idType.intValue() );
		EstdLog.methodEnd( "RosettaNet", 8 );
	}

	/**
	 * Sets the numeric type directly, so loadIdType returns at once; the name stays null until
	 * loadIdTypeName finds it.
	 */
	public GlobalBusinessIdentifier( int idType, String value ) throws RosettaNetException {
		EstdLog.methodStart( "RosettaNet", 8 );
		setIDType( idType );
		setExternalID( value );
		EstdLog.methodEnd( "RosettaNet", 8 );
	}

	public boolean errorOccured( String variableName, Object value, Exception e ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	public void init() throws com.wm.estd.common.virtualObjects.VirtualObjectException {
	}

	public boolean variableChanged( String variableName, Object originalValue, Object value ) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
		return true;
	}

	/**
	 * Getter method for property ExternalID.
	 * 
	 * @return - String. ExternalID.
	 */
	public String getExternalID() {
		return ExternalID;
	}

	/**
	 * Setter method for property ExternalID.
	 * 
	 * @param externalID -
	 *            String. ExternalID.
	 */
	public void setExternalID( String externalID ) {
		ExternalID = externalID;
	}

	/**
	 * Getter method for property IDType.
	 * 
	 * @return - int. IDType.
	 */
	public int getIDType() {
		return IDType;
	}

	/**
	 * Setter method for property IDType.
	 * 
	 * @param type -
	 *            int. IDType.
	 */
	public void setIDType( int type ) {
		IDType = type;
	}

	/**
	 * Getter method for property PartnerIDID.
	 * 
	 * @return - String. PartnerIDID.
	 */
	public String getPartnerIDID() {
		return PartnerIDID;
	}

	/**
	 * Setter method for property PartnerIDID.
	 * 
	 * @param partnerID -
	 *            String. PartnerIDID.
	 */
	public void setPartnerIDID( String partnerID ) {
		PartnerIDID = partnerID;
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

	public boolean isActive() {
		return active;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive( boolean active ) {
		this.active = active;
	}

	/**
	 * Getter method for property idTypeName.
	 * 
	 * @return - String. idTypeName.
	 */
	public String getIdTypeName() {
		return idTypeName;
	}

	/**
	 * Setter method for property idTypeName.
	 * 
	 * @param idTypeName -
	 *            String. idTypeName.
	 */
	public void setIdTypeName( String idTypeName ) {
		this.idTypeName = idTypeName;
	}

	public String loadIdTypeName() throws RosettaNetException {
		// A name that is already set, from the constructor or an earlier call, is returned without
		// touching the store.
		if ( idTypeName != null ) return idTypeName;

		try {
			Hashtable idTypes = LookupStore.getExternalIDTypes();
			Iterator entrySetIterator = idTypes.entrySet().iterator();
			// Reverse lookup that scans every name-to-number entry for one whose number equals
			// IDType. For example, with entries A→1 and B→3 and IDType 3, B is cached and
			// returned. If nothing matches, the field stays null and null is returned. If several
			// names share the number, Hashtable iteration order decides which one is taken.
			while ( entrySetIterator.hasNext() ) {
				Map.Entry entry = ( Map.Entry ) entrySetIterator.next();
				String key = ( String ) entry.getKey();
				Integer value = ( Integer ) entry.getValue();
				if ( value.equals( Integer.valueOf( IDType ) ) ) {
					idTypeName = key;
					break;
				}
			}
		}
		catch ( LookupStoreException e ) {
			String exceptionString = RosettaNetModule.localize( "ESRN.000000.000017", getIdTypeName() );
			EstdLog.log( exceptionString, 4, "RosettaNet", e );
			throw new RosettaNetException( e, exceptionString );
		}

		return idTypeName;
	}

}
