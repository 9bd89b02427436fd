package wm.estd.rosettaNet;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.resources.Resources;
import com.wm.estd.common.util.BundleUtil;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.Utils;
import com.wm.lang.ns.NSName;

import java.util.Vector;

public final class profile
{
	static final profile _instance = new profile();
	static profile _newInstance() { return new profile(); }

	static profile _cast(Object o) { return (profile)o; }

	// --- <<IS-START-IMPORTS>> ---
	// --- <<IS-END-IMPORTS>> ---

	
	public static void createCertChainList (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(createCertChainList)>> ---
		// @subtype unknown
		// [i] object:0:required userCertBytes
		// [i] object:1:required certChainBytes
		// [o] object:1:optional certChain
		// pipeline in variables
    try {
        EstdLog.methodStart ("RosettaNet", 8);
        byte[] user = (byte[])ValuesEmulator.get (pipeline, "userCertBytes");
        byte[][] certChainBytes = (byte[][])ValuesEmulator.get (pipeline, "certChainBytes");
        // Without the user certificate no chain is built and certChain is written as null, even
        // when certChainBytes is present.
        if (user == null) {
            ValuesEmulator.put (pipeline, "certChain",null);
            return;
        }
        Vector certChain = new Vector ();

        // The user certificate is always first, followed by certChainBytes in their given order; a
        // null certChainBytes yields a one-element chain.
        certChain.addElement (user);
        if (certChainBytes != null) {
            for (int j = 0 ; j < certChainBytes.length; j++) {
                certChain.addElement (certChainBytes[j]);
            }
        }

        Object listObjects[] = new Object [certChain.size ()];
        certChain.copyInto (listObjects);

        ValuesEmulator.put (pipeline, "certChain",listObjects);
    } catch(Exception e) {
        // Any failure is only logged, not rethrown, so the caller gets no certChain and no error
        // in the pipeline.
        EstdLog.log (e.getMessage(), 1, "RosettaNet", e);
    }
    EstdLog.methodEnd ("RosettaNet", 8);
		// --- <<IS-END>> ---
	}

	
	// This extracts Internal IDs get the real partners
	
	public static void getInternalIDs (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getInternalIDs)>> ---
		// @subtype unknown
		// [i] field:0:optional focalRole
		// [i] object:0:optional parameters
		// [o] field:0:optional senderID
		// [o] field:0:optional receiverID
		// [o] field:0:optional tpaSenderID
		// [o] field:0:optional tpaReceiverID
		// [o] field:0:optional secondRole
		// pipeline in variables
    EstdLog.methodStart ("RosettaNet", 8);
    String focalRole = ValuesEmulator.getString (pipeline, "focalRole");
    // load resources
    utils.res = Resources.getResourceBundle (utils.pkgName);

    // When the bundle cannot be loaded the service returns early with only localizedMessage set,
    // skipping methodEnd and the output fields.
    if (utils.res == null) {
        ValuesEmulator.put (pipeline, "localizedMessage","Could not load the EstdCommonLib resource bundle");
        return;
    }

    // A focalRole of only whitespace counts as missing.
    if((focalRole == null) || (focalRole.trim ().length () < 1)) {
        String msg = BundleUtil.format (utils.res, "ESIPRT.000000.000011", new String [] {
                        "focalRole"
                    });
        throw new ServiceException (msg);
    }
    /* Determining the role order  */
    String senderID     = null;
    String receiverID   = null;
    IData parameters = (IData)ValuesEmulator.get (pipeline, "parameters");
    if (parameters == null) {
        String msg = BundleUtil.format (utils.res, "ESIPRT.000000.000011", new String [] {
                        "parameters"
                    });
        throw new ServiceException (msg);
    }
    IData  firstDocInfo = (IData)ValuesEmulator.get (parameters, "firstDocInfo");
    IData  sender = null;
    IData  receiver = null;
    if (firstDocInfo == null) {
        throw new ServiceException ("firstDocInfo from the parameters is missing");
    } else {
        sender = (IData)ValuesEmulator.get (firstDocInfo, "sender");
        receiver = (IData)ValuesEmulator.get (firstDocInfo, "receiver");
    }
    // A missing sender, receiver or roleName is reported as missing input.
    if (sender == null || receiver == null || ValuesEmulator.getString (sender, "roleName") == null || ValuesEmulator.getString (receiver, "roleName") == null) {
        throw new ServiceException (BundleUtil.format (utils.res, "ESIPRT.000000.000011", new String [] {
                        "roleName"
                    }));
    }
    String senderInternalID = ValuesEmulator.getString (sender, "internalId");
    String senderRole = ValuesEmulator.getString (sender, "roleName").trim ();
    String receiverInternalID = ValuesEmulator.getString (receiver, "internalId");
    String receiverRole = ValuesEmulator.getString (receiver, "roleName").trim ();

    String secondRole = "";

    // pick sender and receiver according to the focal role
    if(focalRole.equals (senderRole)) {
        senderID = senderInternalID;
        receiverID = receiverInternalID;
        secondRole = receiverRole;
    } else {
        senderID = receiverInternalID;
        receiverID = senderInternalID;
        secondRole = senderRole;
    }
    ValuesEmulator.put (pipeline, "senderID",senderID);
    ValuesEmulator.put (pipeline, "receiverID",receiverID);
    // The TPA IDs always keep the document's original sender and receiver order, whatever the
    // focal role.
    ValuesEmulator.put (pipeline, "tpaSenderID",senderInternalID);
    ValuesEmulator.put (pipeline, "tpaReceiverID",receiverInternalID);
    ValuesEmulator.put (pipeline, "secondRole",secondRole);
    EstdLog.methodEnd ("RosettaNet", 8);
		// --- <<IS-END>> ---
	}

	
	public static void getProfileID (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getProfileID)>> ---
		// @subtype unknown
		// [i] field:0:required roleName
		// [i] record:0:optional roles
		// [i] record:0:optional parameters
		// [o] field:0:optional profileID
		// pipeline in variables
    EstdLog.methodStart ("RosettaNet", 8);
    IDataCursor cursor = pipeline.getCursor ();
    // load resources
    utils.res = Resources.getResourceBundle (utils.pkgName);

    // When the bundle cannot be loaded the service returns early with only localizedMessage set.
    if (utils.res == null) {
        ValuesEmulator.put (pipeline, "localizedMessage","Could not load the EstdCommonLib resource bundle");
        cursor.destroy ();
        return;
    }

    try {
        if (!cursor.first ("roleName")) {
            String msg = BundleUtil.format (utils.res, "ESIPRT.000000.000011", new String [] {
                            "roleName"
                        });
            throw new ServiceException (msg);
        }
        String roleName = (String)cursor.getValue ();
        // A roles record takes priority; parameters are consulted only when roles is absent.
        if (cursor.first ("roles")) {
            // profile ID comes straight from the roles record
            IData roles = (IData)cursor.getValue ();
            // If roles has no entry for roleName, profileID is still written, as null.
            String profileID = ValuesEmulator.getString (roles, roleName);
            // An existing profileID is overwritten rather than duplicated.
            if (cursor.first ("profileID")) {
                cursor.setValue (profileID);
            } else {
                cursor.insertAfter ("profileID", profileID);
            }
        } else {
            // otherwise look it up in parameters/roleInfo/roleBindings
            if (!cursor.first ("parameters")) {
                // The message names roles because at least one of roles or parameters must be
                // present.
                String msg = BundleUtil.format (utils.res, "ESIPRT.000000.000011", new String [] {
                                "roles"
                            });
                throw new ServiceException (msg);
            }
            IData parameters = (IData)cursor.getValue ();
            IDataCursor parametersCursor = parameters.getCursor ();
            if (!parametersCursor.first ("roleInfo")) {
                parametersCursor.destroy ();
                String msg = BundleUtil.format (utils.res, "ESIPRT.000000.000012", new String [] {
                                "roles", "roleBindings"
                            });
                throw new ServiceException (msg);
            }
            IData roleInfo = (IData)parametersCursor.getValue ();
            // Each nested cursor is destroyed once its value is taken, or before an early throw; the
            // outer cursor is closed in finally.
            parametersCursor.destroy ();
            IDataCursor roleInfoCursor = roleInfo.getCursor ();
            if (!roleInfoCursor.first ("roleBindings")) {
                roleInfoCursor.destroy ();
                String msg = BundleUtil.format (utils.res, "ESIPRT.000000.000012", new String [] {
                                "roles", "roleBindings"
                            });
                throw new ServiceException (msg);
            }
            IData roleBindings = (IData)roleInfoCursor.getValue ();
            roleInfoCursor.destroy ();
            IDataCursor roleBindingsCursor = roleBindings.getCursor ();
            if (!roleBindingsCursor.first (roleName)) {
                roleBindingsCursor.destroy ();
                String msg = BundleUtil.format (utils.res, "ESIPRT.000000.000012", new String [] {
                                "roles", "roleBindings"
                            });
                throw new ServiceException (msg);
            }
            IData roleKey = (IData)roleBindingsCursor.getValue ();
            roleBindingsCursor.destroy ();
            // The profile ID in this path is the partnerId of the binding for roleName.
            String profileID = ValuesEmulator.getString (roleKey, "partnerId");
            if (cursor.first ("profileID")) {
                cursor.setValue (profileID);
            } else {
                cursor.insertAfter ("profileID", profileID);
            }
        }
    } finally {
        cursor.destroy ();
    }
    EstdLog.methodEnd ("RosettaNet", 8);
		// --- <<IS-END>> ---
	}

	
	public static void getCertForPartner (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getCertForPartner)>> ---
		// @subtype unknown
		// pipeline in variables
    EstdLog.methodStart ("RosettaNet", 8);
    try {
        // The pipeline is handed to the call as is, so its inputs and outputs are shared with this
        // service; any failure is wrapped as a ServiceException.
        Service.doInvoke (NSName.create ("wm.tn.security:getSecurity"), pipeline);
    } catch (Exception e) {
        throw new ServiceException (e);
    }
    EstdLog.methodEnd ("RosettaNet", 8);
		// --- <<IS-END>> ---
	}

	
	public static void getTPAInfo (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getTPAInfo)>> ---
		// @subtype unknown
		// [i] field:0:required senderID
		// [i] field:0:required receiverID
		// [i] field:0:optional tpaSenderID
		// [i] field:0:optional tpaReceiverID
		// [i] field:0:required docTypeName
		// [o] record:0:optional TPA
		// pipeline in variables
    EstdLog.methodStart ("RosettaNet", 8);
    String senderID = ValuesEmulator.getString (pipeline, "senderID");
    String receiverID = ValuesEmulator.getString (pipeline, "receiverID");
    // The agreement is the one between the document's original partners, which the tpa ids name
    // when the focal role swapped sender and receiver.
    String tpaSenderID = Utils.convertNulls (ValuesEmulator.getString (pipeline, "tpaSenderID"), senderID);
    String tpaReceiverID = Utils.convertNulls (ValuesEmulator.getString (pipeline, "tpaReceiverID"), receiverID);
    String agreementID = ValuesEmulator.getString (pipeline, "docTypeName");
    TPA agreement = TPAStore.get (tpaSenderID, tpaReceiverID, agreementID);
    // Without an agreement no TPA is written, which loadTPA reports as a missing agreement.
    if (agreement != null) {
        try {
            IData tpa = IDataFactory.create ();
            ValuesEmulator.put (tpa, "aggrementId", agreementID);
            // The process settings are the agreement's data, in the UserParameters record.
            if (agreement.getData () != null) {
                ValuesEmulator.put (tpa, "Process", ValuesEmulator.get (agreement.getData (), "Process"));
            }
            ValuesEmulator.put (tpa, "Sender", tpInfo (senderID, false));
            ValuesEmulator.put (tpa, "Receiver", tpInfo (receiverID, false));
            ValuesEmulator.put (pipeline, "TPA", tpa);
        } catch (RosettaNetException e) {
            throw new ServiceException (e);
        }
    }
    EstdLog.methodEnd ("RosettaNet", 8);
		// --- <<IS-END>> ---
	}

	
	public static void getTPInfo (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getTPInfo)>> ---
		// @subtype unknown
		// [i] field:0:required id
		// [i] field:0:optional getSecurity
		// [o] record:0:optional TPInfo
		// pipeline in variables
    EstdLog.methodStart ("RosettaNet", 8);
    try {
        IData tpInfo = tpInfo (ValuesEmulator.getString (pipeline, "id"), "true".equalsIgnoreCase (ValuesEmulator.getString (pipeline, "getSecurity")));
        if (tpInfo != null) {
            ValuesEmulator.put (pipeline, "TPInfo", tpInfo);
        }
    } catch (RosettaNetException e) {
        throw new ServiceException (e);
    }
    EstdLog.methodEnd ("RosettaNet", 8);
		// --- <<IS-END>> ---
	}

	
	// --- <<IS-START-SHARED>> ---

    /**
     * The partner profile of this internal id in the TradingPartnerInfo layout, with its security
     * record only when asked; null when there is no such profile.
     */
    private static IData tpInfo (String internalId, boolean getSecurity) throws RosettaNetException {
        EstdLog.methodStart ("RosettaNet", 8);
        IData profile = (IData)Utils.executeServiceWithResult ("wm.tn.profile:getProfile", "profile", "partnerID", internalId);
        if (profile == null) {
            EstdLog.methodEnd ("RosettaNet", 8);
            return null;
        }
        IData tpInfo = IDataFactory.create ();
        IDataCursor from = profile.getCursor ();
        IDataCursor to = tpInfo.getCursor ();
        while (from.next ()) {
            if (!"security".equals (from.getKey ())) {
                to.insertAfter (from.getKey (), from.getValue ());
            }
        }
        from.destroy ();
        if (getSecurity) {
            to.insertAfter ("security", Utils.executeServiceWithResult ("wm.tn.security:getSecurity", "security", "partnerID", internalId));
        }
        to.destroy ();
        EstdLog.methodEnd ("RosettaNet", 8);
        return tpInfo;
    }

    public static String replace (String inString, String searchString, String replaceString) {
        EstdLog.methodStart ("RosettaNet", 8);
        if (inString == null) {
            return null;
        }
        // A null or empty searchString returns inString unchanged, which also avoids an endless
        // loop on an empty match.
        if (searchString != null && searchString.length () != 0) {
            if (replaceString == null) {
                replaceString = "";
            }
            int oldLength = searchString.length ();
            StringBuffer buffer = new StringBuffer ();
            int lastFound = 0;
            int index;
            // Scanning restarts after each match, so matches never overlap, and replacement text
            // is never searched again.
            for (index = 0; (lastFound = inString.indexOf (searchString, index)) >= 0; index = lastFound + oldLength) {
                buffer.append (inString.substring (index, lastFound));
                buffer.append (replaceString);
            }
            buffer.append (inString.substring (index));
            EstdLog.methodEnd ("RosettaNet", 8);
            return buffer.toString ();
        }
        return inString;
    }

	// --- <<IS-END-SHARED>> ---
}
