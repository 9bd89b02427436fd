/*
 * Holds one RosettaNet trading partner's profile (corporation, delivery endpoints, global business
 * identifiers, contacts and security) as a VirtualObject that VirtualObjectFactory fills from
 * service output. loadTradingPartnerInfo builds an instance from the getTPInfo service, while the
 * identifier constructors resolve the partner's internal profile id at once through
 * loadInternalId. That internal id is the key shared by getInternalId, loadCertificates and
 * loadGlobalBusinessIdentifierTypes when they call trading-network services. Security is cached in
 * a field, so loadCertificates calls services only while it is null. Delivery selection pairs the
 * corporation's preferred protocol and primary flag with the Delivery entries.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.LookupStoreException;
import com.wm.app.tn.security.CertUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.security.Security;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class TradingPartnerInfo implements VirtualObject, Serializable
{
	static final private String TN_GET_SECURITY = "wm.tn.security:getSecurity";
	static final private String TN_GET_SIGNINGKEYANDCHAIN = "wm.tn.security:getSigningKeyAndChain";
	static final private String TN_GET_DECRYPTIONKEYANDCERT = "wm.tn.security:getDecryptionKeyAndCert";
	static final private String TN_GET_ENCRYPTIONCHAIN = "wm.tn.security:getEncryptionChain";
	static final private String TN_GET_VERIFYINGCHAIN = "wm.tn.security:getVerifyingChain";
	static final private String LOAD_INTERNAL_IDS = "wm.tn.profile:getInternalID";
	static final private String CHECK_PROFILE_WITHID = "wm.tn.profile:getProfile";
	/**
	 * Preferred-protocol value that getPreferedDelivery treats as no protocol at all, compared
	 * without regard to case.
	 */
	static final private String QUEUE_FOR_POLLING = "Queue for polling";
	private static String GET_TP_INFO = "wm.estd.rosettaNet.profile:getTPInfo";
	private static String GET_ID_TYPES = "wm.tn.dictionary:getIDTypes";

	/**
	 * Exposes the getSecurity service name to callers outside this class.
	 */
	public static String getTN_GET_SECURITY()
	{
		return TN_GET_SECURITY;
	}

	/**
	 * Calls getTPInfo with getSecurity set to "true" and reads the "TPInfo" entry into a new
	 * instance; if that instance already carries security, the loadCertificates call returns it
	 * without calling any service.
	 */
	public static TradingPartnerInfo loadTradingPartnerInfo( String tradingPartnerId, boolean requireCerts ) throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);
		TradingPartnerInfo result = null;
		IData resultIdata = Utils.executeService(GET_TP_INFO, "id", tradingPartnerId, "getSecurity", "true");
		try
		{
			result = (TradingPartnerInfo) VirtualObjectFactory.readObject(resultIdata, "TPInfo", TradingPartnerInfo.class);
			if (requireCerts)
				result.loadCertificates();
		}
		catch (VirtualObjectException e)
		{
			// Factory read failures reach callers only as RosettaNetException, with the original
			// exception as the cause.
			throw new RosettaNetException(e, e.getMessage());
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}
	
	private Corporation Corporate = null;

	private Delivery[] Delivery = null;
	private GlobalBusinessIdentifier[] ID = null;
	private ContactInfo[] Contact = null;
	/**
	 * Trading-network partner id; getProfileID and setProfileID read and write this same field.
	 */
	private String internalId = null;

	private String roleName = null;

	/**
	 * Cached partner security; loadCertificates fetches and stores it only while this is null.
	 */
	private Security security = null;

	private String profileName = null;
	private String type = null;
	private String status = null;
	private String preferredProtocol = null;

	/**
	 * Leaves every field null; the instance is filled through the setters.
	 */
	public TradingPartnerInfo()
	{
	}
	
	/**
	 * Builds a single active identifier from a numeric type code and resolves the internal id
	 * straight away, so construction fails with UnknownGlobalBusinessIdentifierException when no
	 * profile has that external id.
	 */
	public TradingPartnerInfo( int idType, String id ) throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);

		ID = new GlobalBusinessIdentifier[1];
		ID[0] = new GlobalBusinessIdentifier(idType, id);
		ID[0].setActive(true);
		loadInternalId(ID[0]);

		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Create a new TradingPartnerInfo object with the internal partner ID
	 */
	public TradingPartnerInfo(String internalId)
	{
		// Does no lookup and leaves ID null, so getInternalId has no identifier to fall back on if
		// this id stops naming a profile.
		setInternalId(internalId);
	}

	/**
	 * Same as the numeric constructor, except that the identifier type is given by name.
	 */
	public TradingPartnerInfo( String idTypeName, String id ) throws RosettaNetException
	{

		EstdLog.methodStart("RosettaNet", 8);

		ID = new GlobalBusinessIdentifier[1];
		ID[0] = new GlobalBusinessIdentifier(idTypeName, id);
		ID[0].setActive(true);
		loadInternalId(ID[0]);

		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * VirtualObject callback; returns true for every field and exception without looking at them.
	 */
	public boolean errorOccured(String fieldName,Object actualValue,Exception e) throws VirtualObjectException 
	{

		return true;
	}

	/**
	 * Returns the first entry flagged active, so for entries [inactive A, active B, active C] it
	 * returns B; a null ID array returns null without logging, while an array with no active entry
	 * logs a localized message first.
	 */
	public GlobalBusinessIdentifier getActiveGlobalBusinessIdentifier()
	{
		EstdLog.methodStart("RosettaNet", 8);

		GlobalBusinessIdentifier[] identifiers = getID();

		if (identifiers == null)
		{
			EstdLog.methodEnd("RosettaNet", 8);
			return null;
		}

		for (int i = 0; i < identifiers.length; i++)
		{
			GlobalBusinessIdentifier current = identifiers[i];
			if (current.isActive())
			{
				EstdLog.methodEnd("RosettaNet", 8);
				return current;
			}
		}
		//No identifier is marked active.
		EstdLog.log(RosettaNetModule.localize("ESRN.000000.000015"), "RosettaNet");
		EstdLog.methodEnd("RosettaNet", 8);

		return null;
	}

	public ContactInfo[] getContactInfo()
	{
		return Contact;
	}

	public Corporation getCorporate()
	{
		return Corporate;
	}

	public Delivery[] getDelivery()
	{
		return Delivery;
	}

	public GlobalBusinessIdentifier[] getID()
	{
		return ID;
	}

	/**
	 * Has two paths: with no id yet and at least one identifier, it resolves from ID[0] and
	 * returns, printing any failure and leaving the id null. Otherwise each call checks the
	 * current id against getProfile.
	 */
	public String getInternalId()
	{
		if (internalId == null && ID != null && ID.length != 0)
		{
			GlobalBusinessIdentifier businessIdentifier = ID[0];
			try
			{
				loadInternalId(businessIdentifier);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return internalId;
		}
		// check that the known id still names a profile, otherwise reload it from the first identifier
		try
		{
			// A null "profile" result means the id no longer names a profile, so it is resolved
			// again from the first identifier.
			IData results = (IData) Utils.executeServiceWithResult(CHECK_PROFILE_WITHID, "profile", "partnerID", internalId);
			if (null==results && ID != null && ID.length != 0)
			{
				GlobalBusinessIdentifier businessIdentifier = ID[0];
				loadInternalId(businessIdentifier);
			}
		}
		catch (RosettaNetException ex)
		{
			// Lookup failures are logged and swallowed; the cached id is returned unchanged.
			EstdLog.log(ex.getLocalizedMessage(), 8, "RosettaNet");
			ex.printStackTrace();
		}
		return internalId;
	}

	/**
	 * Needs Corporate to be set. Returns the first delivery whose protocol matches the preferred
	 * one, ignoring case, and whose primary flag equals the corporation's. Example: preference
	 * "HTTP", primary true, deliveries [HTTP secondary, HTTPS primary, http primary] gives the
	 * third entry.
	 */
	public Delivery getPreferedDelivery() throws RosettaNetException
	{
		String preferedProtocal = Utils.convertNulls(Corporate.getActualPreferredProtocol(), null);
		boolean isPrimary = Corporate.isPrimary();
		
		// Polling is not a delivery protocol, so it is handled the same way as an unset
		// preference.
		if(QUEUE_FOR_POLLING.equalsIgnoreCase(preferedProtocal))
			preferedProtocal = null;

		if(preferedProtocal == null)
			throw new NoPreferedProtocalDefinedException();
		
		if ( preferedProtocal != null && (Delivery == null || Delivery.length==0))
			throw new NoPreferedProtocalDefinedException();
		
		
		if (Delivery != null)
			for (int i = 0; i < Delivery.length; i++)
			{
				Delivery delivery = Delivery[i];
				String protocal = delivery.getProtocol();

				EstdLog.log("-- PREF PROTOCOL:" + preferedProtocal, 8, "RosettaNet");
				EstdLog.log("-- PROTOCOL:" + protocal, 8, "RosettaNet");
				EstdLog.log("-- ISPRIMAYR:" + isPrimary, 8, "RosettaNet");
				EstdLog.log("-- PrimaryADDR:" + delivery.getPrimaryAddr(), 8, "RosettaNet");

				if (preferedProtocal != null && preferedProtocal.equalsIgnoreCase(protocal) && (isPrimary == delivery.getPrimaryAddr()))
				{
					EstdLog.methodEnd("RosettaNet", 8);
					return delivery;
				}
			}
		// Reached when no delivery has both the protocol and the primary flag sought.
		throw new PerferedDeliveryDefinationNotFoundException(preferedProtocal);
	}

	public String getPreferredProtocol()
	{
		return preferredProtocol;
	}

	public String getProfileID()
	{
		return internalId;
	}

	public String getProfileName()
	{
		return profileName;
	}

	public String getRoleName()
	{
		return roleName;
	}

	/**
	 * Mirrors getPreferedDelivery but wants the opposite primary flag, returns null rather than
	 * throwing, and does not treat "Queue for polling" specially; Corporate must be set whenever
	 * Delivery is non-null.
	 */
	public Delivery getSecondaryDelivery()
	{
		EstdLog.methodStart("RosettaNet", 8);

		if (Delivery != null)
		{
			String preferedProtocal = Utils.convertNulls(Corporate.getActualPreferredProtocol(), null);
			boolean isPrimary = Corporate.isPrimary();

			for (int i = 0; i < Delivery.length; i++)
			{
				Delivery delivery = Delivery[i];
				String protocal = delivery.getProtocol();

				EstdLog.log("-- SECONDARY PREF PROTOCOL:" + preferedProtocal, 8, "RosettaNet");
				EstdLog.log("-- PROTOCOL:" + protocal, 8, "RosettaNet");
				EstdLog.log("-- ISPRIMAYR:" + isPrimary, 8, "RosettaNet");
				EstdLog.log("-- PrimaryADDR:" + delivery.getPrimaryAddr(), 8, "RosettaNet");

				if (preferedProtocal != null && preferedProtocal.equalsIgnoreCase(protocal) && (isPrimary != delivery.getPrimaryAddr()))
				{
					EstdLog.methodEnd("RosettaNet", 8);
					EstdLog.log("--Secondry Port: " + delivery.getPort());
					return delivery;
				}
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return null;
	}

	public Security getSecurity()
	{
		return security;
	}

	public String getStatus()
	{
		return status;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * VirtualObject callback; does nothing.
	 */
	public void init()
	{

	}

	/**
	 * loads all certificate information for this trading partner
	 */
	public Security loadCertificates() throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);

		// A null partner and null role take the getSecurity path keyed by this partner alone.
		Security result = loadCertificates(null, null);

		EstdLog.methodEnd("RosettaNet", 8);

		return result;
	}

	/**
	 * Loads certificates for this trading partner, optionally towards the given partner.
	 * If a role is given (Sign, Verify, Encrypt, otherwise Decrypt) only that certificate set is loaded.
	 */
	public Security loadCertificates(TradingPartnerInfo partnerB, String senderRole) throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);

		Security security = getSecurity();

		IData securityInfo = IDataFactory.create();
		IData signInfo = IDataFactory.create();
		IData decryptInfo = IDataFactory.create();
		IData verifyInfo = IDataFactory.create();
		IData encryptInfo = IDataFactory.create();

		IDataCursor secCur = securityInfo.getCursor();
		IDataCursor signCur = signInfo.getCursor();
		IDataCursor decryptCur = decryptInfo.getCursor();
		IDataCursor encryptCur = encryptInfo.getCursor();
		IDataCursor verifyCur = verifyInfo.getCursor();

		if (security == null)
		{

			//-- Loading the internal Id as the profile information is missing.
			GlobalBusinessIdentifier gbi = getActiveGlobalBusinessIdentifier();
			// Fails through validateNull when no identifier is flagged active.
			Utils.validateNull(gbi, "globalBusinessIdentifier", "ESRN.000000.000015");
			// Always resolves from the active identifier, replacing any internal id already held.
			loadInternalId(gbi);

			// getInternalId then also checks the freshly resolved id against getProfile.
			String myTPid = getInternalId();
			Utils.validateNull(myTPid, "partnerid", null);

			IData securityInfoTmp = null;

			String svcName = null;

			// A role that is empty or only whitespace selects the full getSecurity path.
			if (senderRole == null || senderRole.trim().equalsIgnoreCase(""))
			{
				// With no partner the service is keyed by this partner only; otherwise it is asked
				// for the security between this partner and partnerB.
				if (partnerB == null)
					securityInfoTmp = Utils.executeService(TN_GET_SECURITY, "partnerID", myTPid);
				else
					securityInfoTmp = Utils.executeService(TN_GET_SECURITY, "partnerA", myTPid, "partnerB", partnerB.getInternalId());

				try
				{
					security = (Security) VirtualObjectFactory.readObject(securityInfoTmp, "security", Security.class);
					setSecurity(security);
				}
				catch (VirtualObjectException vob)
				{
					throw new RosettaNetException(vob, vob.getMessage());
				}

			}
			else
			{

				// Signing: this partner is the sender and supplies its own key, certificate and
				// chain.
				if (senderRole != null && senderRole.equalsIgnoreCase("Sign"))
				{
					svcName = TN_GET_SIGNINGKEYANDCHAIN;
					byte[] senderCert = null;
					byte[][] senderCertChain = null;
					byte[] senderPrivateKey = null;
					String senderDefault = null;

					securityInfoTmp = Utils.executeService(svcName, "senderID", myTPid, "receiverID", partnerB.getInternalId());
					IDataCursor sigCursor = securityInfoTmp.getCursor();

					if (sigCursor.first("cert"))
						senderCert = (byte[]) sigCursor.getValue();

					if (sigCursor.first("certChain"))
						senderCertChain = (byte[][]) sigCursor.getValue();

					if (sigCursor.first("key"))
						senderPrivateKey = (byte[]) sigCursor.getValue();

					if (sigCursor.first("isDefault"))
						senderDefault = (String) sigCursor.getValue();

					sigCursor.destroy();

					// When cert, chain and key are all absent, only a null signInfo slot is
					// inserted and the other three slots are never added.
					if(null==senderCert && null==senderCertChain && null==senderPrivateKey)
						secCur.insertAfter("signInfo", null);
					else
					{
						signCur.insertAfter("privateKey", senderPrivateKey);
						signCur.insertAfter("cert", senderCert);
						byte[][] caBytes = null;
						try
						{
							// Turns the fetched chain into the CA certificate bytes stored under
							// "CACerts"; any failure is rethrown as RosettaNetException.
							caBytes = CertUtil.getCaBytes(senderCertChain);
						}
						catch (Exception ex)
						{
							throw new RosettaNetException(ex, ex.getMessage());
						}
						signCur.insertAfter("CACerts", caBytes);
						signCur.insertAfter("isDefault", senderDefault);

						secCur.insertAfter("signInfo", signInfo);
						secCur.insertAfter("decryptInfo", null);
						secCur.insertAfter("encryptInfo", null);
						secCur.insertAfter("verifyInfo", null);
					}

				}
				else if (senderRole != null && senderRole.equalsIgnoreCase("Verify"))
				{
					// Verifying: this partner is the sender, and only its certificate and chain
					// are fetched.
					svcName = TN_GET_VERIFYINGCHAIN;
					secCur.insertAfter("signInfo", null);
					secCur.insertAfter("decryptInfo", null);
					secCur.insertAfter("encryptInfo", null);

					byte[] senderVerifyingCert = null;
					byte[][] senderVerifyingCertChain = null;

					securityInfoTmp = Utils.executeService(svcName, "senderID", myTPid, "receiverID", partnerB.getInternalId());

					IDataCursor verCursor = securityInfoTmp.getCursor();
					if (verCursor.first("cert"))
						senderVerifyingCert = (byte[]) verCursor.getValue();
					if (verCursor.first("certChain"))
						senderVerifyingCertChain = (byte[][]) verCursor.getValue();

					// A null verifyInfo is recorded only when both the certificate and the chain
					// are missing.
					if(null==senderVerifyingCert && null==senderVerifyingCertChain)
						secCur.insertAfter("verifyInfo", null);
					else
					{
						byte[][] caBytes = null;
						try
						{
							caBytes = CertUtil.getCaBytes(senderVerifyingCertChain);
						}
						catch (Exception ex)
						{
							throw new RosettaNetException(ex, ex.getMessage());
						}

						verifyCur.insertAfter("cert", senderVerifyingCert);
						verifyCur.insertAfter("CACerts", caBytes);
						secCur.insertAfter("verifyInfo", verifyInfo);
					}
				}
				else if (senderRole != null && senderRole.equalsIgnoreCase("Encrypt"))
				{
					svcName = TN_GET_ENCRYPTIONCHAIN;

					secCur.insertAfter("signInfo", null);
					secCur.insertAfter("decryptInfo", null);

					byte[] receiverEncCert = null;
					byte[][] receiverEncCertChain = null;

					// Sender and receiver are swapped here: partnerB is the sender and this
					// partner the receiver, so the encryption certificate fetched is this
					// partner's.
					securityInfoTmp = Utils.executeService(svcName, "senderID", partnerB.getInternalId(), "receiverID", myTPid);

					IDataCursor idc = securityInfoTmp.getCursor();

					// In this service's output "recipientCert" holds the chain and
					// "recipientNodeCert" the single certificate, unlike the decryption branch
					// below.
					if (idc.first("recipientCert"))
						receiverEncCertChain = (byte[][]) idc.getValue();

					if (idc.first("recipientNodeCert"))
						receiverEncCert = (byte[]) idc.getValue();
					
					if(null==receiverEncCert && null==receiverEncCertChain)
						secCur.insertAfter("encryptInfo",null);
					else
					{
						encryptCur.insertAfter("cert", receiverEncCert);
						byte[][] caBytes = null;
						try
						{
							caBytes = CertUtil.getCaBytes(receiverEncCertChain);
						}
						catch (Exception ex)
						{
							throw new RosettaNetException(ex, ex.getMessage());
						}
	
						encryptCur.insertAfter("CACerts", caBytes);
						secCur.insertAfter("encryptInfo", encryptInfo);
					}

					secCur.insertAfter("verifyInfo", null);
				}
				else
				{
					// Any non-blank role other than Sign, Verify or Encrypt ends up here,
					// including misspelled ones.
					svcName = TN_GET_DECRYPTIONKEYANDCERT;
					secCur.insertAfter("signInfo", null);

					byte[] receiverDecCert = null;
					byte[][] receiverCertChain = null;
					byte[] receiverPrivateKey = null;
					String receiverDefault = null;

					// As with encryption, partnerB is the sender and this partner the receiver
					// holding the private key.
					securityInfoTmp = Utils.executeService(svcName, "senderID", partnerB.getInternalId(), "receiverID", myTPid);

					IDataCursor idc = securityInfoTmp.getCursor();
					if (idc.first("recipientCert"))
						receiverDecCert = (byte[]) idc.getValue();
					if (idc.first("recipientCertChain"))
						receiverCertChain = (byte[][]) idc.getValue();

					if (idc.first("privKey"))
						receiverPrivateKey = (byte[]) idc.getValue();
					if (idc.first("isDefault"))
						receiverDefault = (String) idc.getValue();

					// The decryption slot is filled if any one of certificate, chain or key was
					// returned.
					if(null==receiverDecCert && null==receiverCertChain && null==receiverPrivateKey)
						secCur.insertAfter("decryptInfo", null);
					else
					{
					
						decryptCur.insertAfter("privateKey", receiverPrivateKey);
						decryptCur.insertAfter("cert", receiverDecCert);
						byte[][] caBytes = null;
						try
						{
							caBytes = CertUtil.getCaBytes(receiverCertChain);
						}
						catch (Exception ex)
						{
							throw new RosettaNetException(ex, ex.getMessage());
						}
	
						decryptCur.insertAfter("CACerts", caBytes);
						decryptCur.insertAfter("isDefault", receiverDefault);

						secCur.insertAfter("decryptInfo", decryptInfo);
					}

					secCur.insertAfter("encryptInfo", null);
					secCur.insertAfter("verifyInfo", null);
				}

				// Releases every cursor after the last insert, before securityInfo is wrapped and
				// read.
				if (secCur != null)
					secCur.destroy();

				if (signCur != null)
					signCur.destroy();

				if (decryptCur != null)
					decryptCur.destroy();

				if (encryptCur != null)
					encryptCur.destroy();

				if (verifyCur != null)
					verifyCur.destroy();

				try
				{
					// Wraps the assembled data under "security" so it is read with the same key as
					// the getSecurity path.
					IData idata = IDataFactory.create();
					ValuesEmulator.put(idata, "security", securityInfo);
					security = (Security) VirtualObjectFactory.readObject(idata, "security", Security.class);
					setSecurity(security);
				}
				catch (VirtualObjectException vob)
				{
					throw new RosettaNetException(vob, vob.getMessage());
				}
			}
		}//end if

		EstdLog.methodEnd("RosettaNet", 8);

		return security;
	}

	/**
	 * Returns the external ids of this partner's profile.
	 */
	public String[] loadGlobalBusinessIdentifierTypes() throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);

		// getInternalId may itself call getProfile, or resolve the id from the first identifier,
		// before this lookup runs.
		String[] result = (String[]) Utils.executeServiceWithResult("wm.tn.profile:getExternalIDs", "ids", "partnerID", getInternalId());

		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}

	/**
	 * Fills the identifier's type first so that getIDType is current. A type code of -1 makes the
	 * lookup use the type name; any other code is sent as a string, so code 1 becomes "1". A null
	 * result throws and leaves the stored id unchanged.
	 */
	public void loadInternalId(GlobalBusinessIdentifier globalBusinessIdentifier) throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);

		globalBusinessIdentifier.loadIdType();
		String internalId = null;
		//If ID TYPE is other then what is specified then ID TYPE WOULD BE -1
		if (globalBusinessIdentifier.getIDType() == -1)
		{
			internalId = (String) Utils.executeServiceWithResult(LOAD_INTERNAL_IDS, "partnerID", "id", globalBusinessIdentifier.getExternalID(), "idType", globalBusinessIdentifier.getIdTypeName());
		}
		else
		{
			internalId = (String) Utils.executeServiceWithResult(LOAD_INTERNAL_IDS, "partnerID", "id", globalBusinessIdentifier.getExternalID(), "idTypeCode", globalBusinessIdentifier.getIDType() + "");
		}
		if (internalId == null)
			throw new UnknownGlobalBusinessIdentifierException(globalBusinessIdentifier.getIdTypeName(), globalBusinessIdentifier.getExternalID());
		setInternalId(internalId);

		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Matches by identifier type only, not by external id. Entries before the first match are
	 * cleared, the match is flagged active and the loop stops, and later entries keep their flags.
	 * Example: types [2, 1, 3] with argument type 1 gives [inactive, active, unchanged]. With no
	 * match every entry is cleared and the argument is not added.
	 */
	public void setActiveGlobalBusinessIdentifier(GlobalBusinessIdentifier activeGlobalBusinessIdentifier)
	{
		EstdLog.methodStart("RosettaNet", 8);
		int idType;
		GlobalBusinessIdentifier businessIdentifier = null;

		if (ID != null)
		{
			for (int i = 0; i < ID.length; i++)
			{
				businessIdentifier = ID[i];

				idType = ID[i].getIDType();

				if (idType == activeGlobalBusinessIdentifier.getIDType())
				{
					businessIdentifier = ID[i];
					businessIdentifier.setActive(true);
					break;
				}
				else
					businessIdentifier.setActive(false);
			}
		}
		else
		{
			// With no identifiers the argument becomes the only entry, and its own active flag is
			// left as it is.
			ID = new GlobalBusinessIdentifier[1];
			ID[0] = activeGlobalBusinessIdentifier;
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * this method sets the active gbi based on the given external id;
	 * duns ids must be 9 characters long unless that validation is disabled
	 */
	public void setActiveGlobalBusinessIdentifier(String id) throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);
		int idType = -1;
		GlobalBusinessIdentifier businessIdentifier = null;
		int dunsValInt = 1;
		try {
			IData idTypes = IDataFactory.create();
			Utils.executeService(GET_ID_TYPES, idTypes);
			if(idTypes != null) {
				IDataCursor idr = idTypes.getCursor();
				if(idr.first("idTypes")){
					Map idTypesHT = (Hashtable) idr.getValue();
					if(idTypesHT != null) {
						dunsValInt = ((Integer)idTypesHT.get("DUNS")).intValue();
					}	
				}
				idr.destroy();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RosettaNetException(e);
		}
		
		boolean isIdAvailable = false;
		if (ID != null)
		{
			// Only the first entry is checked for null before the loop reads each entry's type.
			if(ID[0] == null){
				throw new RosettaNetException(
						"Provided ID is not valid, Please check the external Id type configuration for the given Sender/Receiver ID."
					);
			}
			for (int i = 0; i < ID.length; i++)
			{
				businessIdentifier = ID[i];
				idType = ID[i].getIDType();

				// A DUNS entry with exactly this external id is flagged active and ends the loop;
				// DUNS entries with other ids are cleared.
				if (idType == dunsValInt)
				{
					if (id.equals(ID[i].getExternalID()))
					{
						// The length check is skipped when this configuration flag is true; the
						// flag defaults to false.
						boolean gbiValidation = EstdConfig.getBooleanValue("RosettaNet", "RosettaNet.disableGlobalBusinessIdentifier.validation", false);
						if(id.length() != 9 && !gbiValidation ){
							throw new RosettaNetException(
								"Provided ID: '"+id+"' "+
								"does not match the allowed length of nine characters as specified "+
								"by Rosettanet standard for DUNS Ids.");
						}
						businessIdentifier.setActive(true);
						break;
					}	
					else
						businessIdentifier.setActive(false);
				}
				else {	
					
					// A non-DUNS entry equal to id starts an inner loop that shares the index i.
					// It runs over the rest of the array, activating 9-character DUNS entries with
					// the same id and clearing every other entry, so the outer loop ends once it
					// finishes. Example: [(other type, "123456789"), (DUNS, "123456789")] clears
					// the first entry and activates the second.
					if (id.equals(ID[i].getExternalID()) ) {
						// if the external Id  matches any of the provided gbi s then find the duns value and set it as active
						// but check if the provided gbi matches any of duns value
						for( ; i<ID.length ; i++ ) {
							
							if (id.equals(ID[i].getExternalID()) && ID[i].getIDType() == dunsValInt ) {
								// duns ids are always 9 characters in length
								// if an external id (duns) then we use it for setting the activegbi
								if(ID[i].getExternalID().length() == 9 ) {
									isIdAvailable = true;
									ID[i].setActive(true);
								}
							} else {
								// set all other gbis as inactive 
								ID[i].setActive(false);
							}
						}
						// if duns id is available, it is the one set active above
						if( isIdAvailable ) {
							break;
						}
						// duns id is not available then find for the duns id
						// and set it active. also set all other gbis as inactive
						for( int j = 0 ; j< ID.length ; j++ ) {
							// Fallback when no DUNS entry shares the id: the first 9-character
							// DUNS entry anywhere in the array is flagged active.
							if (ID[j].getIDType() == dunsValInt &&  ID[j].getExternalID().length() == 9 ) {
								ID[j].setActive(true);
								break;
							}
						}
					}
				}
				// Each pass that does not break clears the entry at the outer index, whatever the
				// branches above did to it.
				businessIdentifier.setActive(false);
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setContactInfo(ContactInfo[] contactInfo)
	{
		Contact = contactInfo;
	}

	public void setCorporate(Corporation corporation)
	{
		Corporate = corporation;
	}

	public void setDelivery(Delivery[] delivery)
	{
		Delivery = delivery;
	}

	public void setID(GlobalBusinessIdentifier[] id)
	{
		ID = id;
	}

	public void setInternalId(String internalId)
	{
		this.internalId = internalId;
	}

	public void setPreferredProtocol(String preferredProtocol)
	{
		this.preferredProtocol = preferredProtocol;
	}

	public void setProfileID(String profileID)
	{
		internalId = profileID;
	}

	public void setProfileName(String profileName)
	{
		this.profileName = profileName;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public void setSecurity(Security security)
	{
		this.security = security;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException 
	{

		return true;
	}

	/**
	 * Converts the type name to its integer code through LookupStore.getContactTypes and returns
	 * the first contact with that code. It returns null when there are no contacts, when the name
	 * has no Integer code, or when no contact matches. Lookup failures are logged and then
	 * rethrown.
	 */
	public ContactInfo getContactInfo(String contactType) throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);

		ContactInfo[] contactInfo = getContactInfo();

		if (contactInfo == null || contactInfo.length == 0)
			return null;

		try
		{
			Map contactTypes = LookupStore.getContactTypes();
			Object ctObj = contactTypes.get(contactType);
			if (ctObj instanceof Integer)
			{
				Integer contactTypeInteger = (Integer) ctObj;
				int type = contactTypeInteger.intValue();

				for (int i = 0; i < contactInfo.length; i++)
				{
					ContactInfo contactInfoObj = contactInfo[i];
					if (contactInfoObj.getType() == type)
					{
						EstdLog.methodEnd("RosettaNet", 8);
						return contactInfoObj;
					}
				}
			}
		}
		catch (LookupStoreException e)
		{
			EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			throw new RosettaNetException(e);
		}

		EstdLog.methodEnd("RosettaNet", 8);
		return null;
	}
	
	/**
	 * Reads the same field as getContactInfo().
	 */
	public ContactInfo[] getContact() {
		return Contact;
	}
	
	/**
	 * Writes the same field as setContactInfo.
	 */
	public void setContact(ContactInfo[] contact) {
		Contact = contact;
	}	

}
