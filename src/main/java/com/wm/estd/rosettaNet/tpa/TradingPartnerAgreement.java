package com.wm.estd.rosettaNet.tpa;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.Utils;

import java.io.Serializable;

/**
 * Agreement between a sender and a receiver, carried in the pipeline under the name "TPA".
 */
public class TradingPartnerAgreement implements VirtualObject, Serializable {

	private ProcessInfo Process;
	private TradingPartnerInfo Sender;
	private String aggrementId = null;
	private TradingPartnerInfo Receiver;
	private String ConversationID = null;
	private String messageTrackingId = null;

	/**
	 * Service called by loadTPA to fetch the agreement data.
	 */
	private static String TPA_INFO_SERVICE = "wm.estd.rosettaNet.profile:getTPAInfo";
	private final static String INACTIVE = "Inactive";

	/**
	  * getTPAFromPineLine
	  * @param pipeline IData    The pipeline to pull the virtualobject out of
	  * @param variableName String    The name of the variable to get out of the virtualobject
	  * @return TradingPartnerAgreement
	  * @exception RosettaNetException
	  * @exception VirtualObjectException
	  */
	public static TradingPartnerAgreement getTPAFromPineLine(IData pipeline, String variableName) throws RosettaNetException, VirtualObjectException {
		EstdLog.methodStart("RosettaNet", 8);
		// Result is null or of another type when the variable is missing or not a
		// TradingPartnerAgreement. Both cases return null here.
		VirtualObject object = VirtualObjectFactory.readObject(pipeline, variableName, TradingPartnerAgreement.class);
		TradingPartnerAgreement tradingPartnerAggrement = null;
		if (object instanceof TradingPartnerAgreement) {
			tradingPartnerAggrement = (TradingPartnerAgreement) object;
			EstdLog.methodEnd("RosettaNet", 8);
			return tradingPartnerAggrement;
		} else {
			EstdLog.methodEnd("RosettaNet", 8);
			return null;
		}
	}

	/**
	 * Either partner may be null, which passes a null id to the service. The same id goes to both
	 * the plain and the tpa-prefixed parameters.
	 */
	public static TradingPartnerAgreement loadTPA(TradingPartnerInfo sender, TradingPartnerInfo receiver, String aggrementId) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		String senderId = null;
		String receiverId = null;
		if (sender != null) {
			senderId = sender.getInternalId();
		}
		if (receiver != null) {
			receiverId = receiver.getInternalId();
		}
		// The agreement id is passed as the docTypeName parameter.
		IData result = Utils.executeService(TPA_INFO_SERVICE, "senderID", senderId, "receiverID", receiverId, "tpaSenderID", senderId, "tpaReceiverID", receiverId, "docTypeName", aggrementId);
		try {
			TradingPartnerAgreement tpa = TradingPartnerAgreement.getTPAFromPineLine(result, "TPA");
			if (tpa != null) {
				TradingPartnerInfo tradingPartnerInfo = tpa.getSender();
				// A sender or receiver missing from the loaded agreement, or without a corporate
				// record, has no status to check; the fallbacks further down fill a missing one.
				String corporateStatus = tradingPartnerInfo == null || tradingPartnerInfo.getCorporate() == null ? null : tradingPartnerInfo.getCorporate().getStatus();
				// The status check ignores case, so "INACTIVE" or "inactive" also reject the
				// agreement.
				if (INACTIVE.equalsIgnoreCase(corporateStatus)) {
					throw new PartnerProfileIsInactiveException("Sender", tradingPartnerInfo.getCorporate().getPartnerID(), tradingPartnerInfo.getCorporate().getCorporationName());
				}
				tradingPartnerInfo = tpa.getReceiver();
				corporateStatus = tradingPartnerInfo == null || tradingPartnerInfo.getCorporate() == null ? null : tradingPartnerInfo.getCorporate().getStatus();
				if (INACTIVE.equalsIgnoreCase(corporateStatus)) {
					throw new PartnerProfileIsInactiveException("Receiver", tradingPartnerInfo.getCorporate().getPartnerID(), tradingPartnerInfo.getCorporate().getCorporationName());
				}
			}
			if (tpa != null) {
				// Overwrites any agreement id that came back from the service with the one the
				// caller asked for.
				tpa.setAggrementId(aggrementId);
				if (tpa.getSender() == null) {
					tpa.setSender(sender);
				}
				if (tpa.getReceiver() == null) {
					tpa.setReceiver(receiver);
				}
				// Fills a missing ID with a one-element array taken from the caller's partner, when
				// the caller gave one.
				if (sender != null && tpa.getSender().getID() == null) {
					GlobalBusinessIdentifier[] gbi = new GlobalBusinessIdentifier[1];
					gbi[0] = sender.getActiveGlobalBusinessIdentifier();
					tpa.getSender().setID(gbi);
				}
				if (receiver != null && tpa.getReceiver().getID() == null) {
					GlobalBusinessIdentifier[] gbi = new GlobalBusinessIdentifier[1];
					gbi[0] = receiver.getActiveGlobalBusinessIdentifier();
					tpa.getReceiver().setID(gbi);
				}
			}
			EstdLog.methodEnd("RosettaNet", 8);
			return tpa;
		} catch (VirtualObjectException ve) {
			String msg = RosettaNetModule.localize("ESRN.000000.000016", senderId, receiverId, aggrementId);
			EstdLog.log(msg, 1, "RosettaNet", ve);
			throw new RosettaNetException(ve, msg);
		}
	}

	/**
	  * Default Constructor
	  */
	public TradingPartnerAgreement() {
		super();
	}

	/**
	  * @see com.wm.estd.common.virtualObjects.VirtualObject#errorOccured(java.lang.String, java.lang.Object, java.lang.Exception)
	  */
	public boolean errorOccured(String complexFieldName, Object complexFieldNode, Exception e) throws VirtualObjectException {
		return true;
	}

	/**
	  * @see com.wm.estd.common.virtualObjects.VirtualObject#init()
	  */
	public void init() {
	}

	/**
	  * @see com.wm.estd.common.virtualObjects.VirtualObject#variableChanged(java.lang.String, java.lang.Object, java.lang.Object)
	  */
	public boolean variableChanged(String fullyQualifiedName, Object valueNode, Object parentNode) throws VirtualObjectException {
		return true;
	}

	/**
	  * Returns the ConversationID
	  * @return ConversationID    
	  */
	public String getConversationId() {
		return this.ConversationID;
	}

	/**
	  * Sets the ConversationID
	  * @param conversationId String    
	  */
	public void setConversationId(String conversationId) {
		this.ConversationID = conversationId;
	}

	/**
	  * getProcess
	  * Returns a ProcessInfo object representing the Process info from the TPA
	  * @return Process    
	  */
	public ProcessInfo getProcess() {
		return this.Process;
	}

	/**
	  * setProcess
	  * Sets the ProcessInfo 
	  * @param processInfo ProcessInfo    
	  */
	public void setProcess(ProcessInfo processInfo) {
		this.Process = processInfo;
	}

	/**
	  * getReceiver
	  * Returns a TradingPartnerInfo object representing the Receiver from the TPA
	  * @return Receiver    
	  */
	public TradingPartnerInfo getReceiver() {
		return this.Receiver;
	}

	/**
	  * setReceiver
	  * Sets the TradingPartnerInfo
	  * @param receiver TradingPartnerInfo    
	  */
	public void setReceiver(TradingPartnerInfo receiver) {
		this.Receiver = receiver;
	}

	/**
	  * getSender
	  * Returns a TradingPartnerInfo object representing the Sender profile info from the tpa
	  * @return Sender    
	  */
	public TradingPartnerInfo getSender() {
		return this.Sender;
	}

	/**
	  * setSender
	  * Sets the TradingPartnerInfo
	  * @param sender TradingPartnerInfo    
	  */
	public void setSender(TradingPartnerInfo sender) {
		this.Sender = sender;
	}

	/**
	  * getFullyQualifiedTransportName
	  * Returns the fully qualified transport name from the Process field in 
	  * the TPA object.  Returns the transport and version separated by a 
	  * space character.
	  * @return String    
	  */
	public String getFullyQualifiedTransportName() {
		EstdLog.methodStart("RosettaNet", 8);
		// Returns early without logging methodEnd, so the start and end log calls are unbalanced
		// on this path.
		if (this.Process == null) {
			return null;
		}
		String transport = this.Process.getTransport();
		String version = this.Process.getTransportVersion();
		// Null parts are concatenated as the text "null", for example "HTTP null" when no version
		// is set.
		String fqName = transport + " " + version;
		EstdLog.methodEnd("RosettaNet", 8);
		return fqName;
	}

	/**
	  * populateToPipeline
	  * Write the TPA object to the specified pipeline under the name "TPA".
	  * If a TPA object already exists in the pipeline, then it is not
	  * re-written unless forceRewrite is set to true.
	  * @param pipeline The pipeline to write to
	  * @param forceRewrite Force the object get written over any existing object
	  * @exception RosettaNetException
	  */
	public void populateToPipeline(IData pipeline, boolean forceRewrite) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		// Throws ClassCastException if "TPA" holds something other than IData.
		IData existingTPA = (IData) ValuesEmulator.get(pipeline, "TPA");
		if (forceRewrite || existingTPA == null) {
			try {
				VirtualObjectFactory.writeObject(pipeline, "TPA", this);
			} catch (VirtualObjectException ve) {
				EstdLog.log(ve.getMessage(), 1, "RosettaNet", ve);
				throw new RosettaNetException(ve);
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	  * Retrieves the aggrementId value.
	  * @return Returns the aggrementId.
	  */
	public String getAggrementId() {
		return aggrementId;
	}

	/**
	  * Sets the aggrementId value.
	  * @param aggrementId The aggrementId to set.
	  */
	public void setAggrementId(String aggrementId) {
		this.aggrementId = aggrementId;
	}

	/**
	  * Utility method for populating the BizDocEnvelope with sender and receiver 
	  * id's based on the core wM identifiers for the sender and receiver.
	  * @param bde BizDocEnvelope    
	  */
	public void populateBizDocEnvelope(BizDocEnvelope bde) {
		EstdLog.methodStart("RosettaNet", 8);

		// A null envelope is skipped. Sender, Receiver and their active identifiers must all be
		// non-null, or this throws NullPointerException.
		if (bde != null) {
			bde.setSenderId(this.Sender.getInternalId());
			bde.setReceiverId(this.Receiver.getInternalId());
			bde.setOriginalSenderId(this.Sender.getActiveGlobalBusinessIdentifier().getExternalID());
			bde.setOriginalReceiverId(this.Receiver.getActiveGlobalBusinessIdentifier().getExternalID());
		}

		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Same field as getConversationId. Both spellings of the accessor share one value.
	 */
	public String getConversationID() {
		return ConversationID;
	}

	public void setConversationID(String conversationID) {
		ConversationID = conversationID;
	}

	public String getMessageTrackingId() {
		return messageTrackingId;
	}

	public void setMessageTrackingId(String messageTrackingId) {
		this.messageTrackingId = messageTrackingId;
	}

}
