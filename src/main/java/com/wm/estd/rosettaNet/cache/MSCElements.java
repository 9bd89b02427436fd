package com.wm.estd.rosettaNet.cache;

import com.wm.estd.rosettaNet.InstanceIdentifier;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import java.io.Serializable;

/**
 * Model Session Cache elements are stored in this class. This is a dead memory class
 * it just holds all its memory in class variables, there is no functionality.
 *
 */
public class MSCElements implements Serializable{

	/**
	 * Instances are stored in a shared cache that may be replicated, so this id must change
	 * whenever the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 7879901828326924995L; 
	
	/**
	 * Only the conversation id is set here; every other field stays null or false until its setter
	 * is called.
	 */
	public MSCElements(String conversationID){
		this.conversationId = conversationID;
	}
	/**
	 * Left null until set, like every other field below.
	 */
	private InstanceIdentifier partnerInstanceIdentifier = null;
	
	//The TradingPartnerAgreement for the partners involved in this conversation
	private TradingPartnerAgreement tradingPartnerAggrement = null;
	
	//The MessageDigest value for the pip response
	private String responseMessageDigest = null;
	
	//The MessageDigest value of the received Ack
	private String ackMessageDigest = null;
	
	//Whether the message is signed
	private String isMessageSigned = null;
	
	//The process instance of this conversation
	private String processInstance = null;
	
	//Holds the Conversation Id for this Conversation
	private String conversationId = null;
	
	//The global business action code the Ack replies to
	private String inReplyToGlobalBusinessActionCode = null;
	
	//Nof's Conversation Id (Notification of Failure)
	private String nofConversationID = null;
	
	//Whether the Ack is of the same document type as the Response
	private boolean isACKDocType = false;
	

	/**
	 * @return the partnerInstanceIdentifier
	 */
	public InstanceIdentifier getPartnerInstanceIdentifier() {
		return partnerInstanceIdentifier;
	}

	/**
	 * @param partnerInstanceIdentifier the partnerInstanceIdentifier to set
	 */
	public void setPartnerInstanceIdentifier(
			InstanceIdentifier partnerInstanceIdentifier) {
		this.partnerInstanceIdentifier = partnerInstanceIdentifier;
	}

	/**
	 * @return the tradingPartnerAggrement
	 */
	public TradingPartnerAgreement getTradingPartnerAggrement() {
		return tradingPartnerAggrement;
	}

	/**
	 * @param tradingPartnerAggrement the tradingPartnerAggrement to set
	 */
	public void setTradingPartnerAggrement(
			TradingPartnerAgreement tradingPartnerAggrement) {
		this.tradingPartnerAggrement = tradingPartnerAggrement;
	}

	/**
	 * @return the responseMessageDigest
	 */
	public String getResponseMessageDigest() {
		return responseMessageDigest;
	}

	/**
	 * @param responseMessageDigest the responseMessageDigest to set
	 */
	public void setResponseMessageDigest(String responseMessageDigest) {
		this.responseMessageDigest = responseMessageDigest;
	}

	/**
	 * @return the ackMessageDigest
	 */
	public String getAckMessageDigest() {
		return ackMessageDigest;
	}

	/**
	 * @param ackMessageDigest the ackMessageDigest to set
	 */
	public void setAckMessageDigest(String ackMessageDigest) {
		this.ackMessageDigest = ackMessageDigest;
	}

	/**
	 * @return the isMessageSigned
	 */
	public String getIsMessageSigned() {
		return isMessageSigned;
	}
	
	/**
	 * @param isMessageSigned the isMessageSigned to set
	 */
	public void setIsMessageSigned(String isMessageSigned) {
		this.isMessageSigned = isMessageSigned;
	}

	/**
	 * @return the processInstance
	 */
	public String getProcessInstance() {
		return processInstance;
	}

	/**
	 * @param processInstance the processInstance to set
	 */
	public void setProcessInstance(String processInstance) {
		this.processInstance = processInstance;
	}

	/**
	 * @return the conversationId
	 */
	public String getConversationId() {
		return conversationId;
	}

	/**
	 * @param conversationId the conversationId to set
	 */
	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}


	
	/**
	 * @return the inReplyToGlobalBusinessActionCode
	 */
	public String getInReplyToGlobalBusinessActionCode() {
		return inReplyToGlobalBusinessActionCode;
	}

	/**
	 * @param inReplyToGlobalBusinessActionCode the inReplyToGlobalBusinessActionCode to set
	 */
	public void setInReplyToGlobalBusinessActionCode(
			String inReplyToGlobalBusinessActionCode) {
		this.inReplyToGlobalBusinessActionCode = inReplyToGlobalBusinessActionCode;
	}

	/**
	 * @return the nofConversationID
	 */
	public String getNofConversationID() {
		return nofConversationID;
	}

	/**
	 * @param nofConversationID the nofConversationID to set
	 */
	public void setNofConversationId(String nofConversationID) {
		this.nofConversationID = nofConversationID;
	}
	
	/**
	 * @return the isACKDocType
	 */
	public boolean isACKDocType() {
		return isACKDocType;
	}

	/**
	 * @param isACKDocType the isACKDocType to set
	 */
	public void setACKDocType(boolean isACKDocType) {
		this.isACKDocType = isACKDocType;
	}
}
