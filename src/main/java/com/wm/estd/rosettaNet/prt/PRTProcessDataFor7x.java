package com.wm.estd.rosettaNet.prt;

import com.wm.app.prt.event.TransitionMetaData;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.cache.MSCElements;
import com.wm.estd.rosettaNet.cache.ModelSessionCache;
import com.wm.estd.rosettaNet.cache.PRTPipelineCache;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreementNotFoundException;
import com.wm.estd.rosettaNet.tpa.TradingPartnerInfo;

/**
 * PRTProcessDataFor7x implements VirtualObject to persist some conversation-related data between invocations of services in WmPRT
 * for webMethods 7x.
 *
 */
public class PRTProcessDataFor7x extends PRTProcessData implements VirtualObject {

	/** The last PRT event transition metadata. */
	private TransitionMetaData lastEventTransitionMetaData = null;

	/**
	 * Keys in the roleInfo and Roles documents; the sender and receiver profiles are written under
	 * these names and read back by variableChanged.
	 */
	private static final String ROLES = "Roles";
	private static final String ROLE_INFO = "roleInfo";
	private static final String RECEIVER_ROLE = "Receiver Role";
	private static final String SENDER_ROLE = "Sender Role";

	/**
	 * Watched pipeline field; when it changes, variableChanged pulls the PRTEvents transition
	 * metadata out of it.
	 */
	private static final String LAST_EVENTS = "LastEvents";

	/** PRTInternal is used to retrieve the doc. presently being processed */
	private PRTInternal pRTInternal = null;

	/**
	 * Returns true for every error.
	 *
	 * @see com.wm.estd.common.virtualObjects.VirtualObject#errorOccured(java.lang.String, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
		// Every error is reported back as true, whatever the field or exception.
		return true;
	}

	@Override
	public PRTInternal getPRTInternal() {
		return pRTInternal;
	}

	public TransitionMetaData getLastEventTransitionMetaData() {
		return lastEventTransitionMetaData;
	}

	/**
	 * Throws when the pipeline holds no recognizable business document. The exception names the
	 * model and target step from the last event, or none when no LastEvents change was seen.
	 */
	@Override
	public void loadActiveBizDoc(IData pipeline) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);

		PRTInternal prtInternal = getPRTInternal();

		//Looks if any BDK doc present in the pipleine
		prtInternal.loadPresentActiveDocument(pipeline);

		//incase doc type is not present throw an exception
		if (prtInternal.getPresentBizDoc()==null) {
			throw new CouldNotIdentifyTheIncomingDocType(lastEventTransitionMetaData == null ? null : lastEventTransitionMetaData.getModelId(),
					lastEventTransitionMetaData == null ? null : lastEventTransitionMetaData.getTargetStepId(),prtInternal.getBizDocuments()+"");
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	@Override
	public void populatePipeLineWithDocuments(IData pipeline) throws VirtualObjectException, RosettaNetException {

		EstdLog.methodStart("RosettaNet", 8);

		//put some debug information
        TransitionMetaData transitionMetaData = getLastEventTransitionMetaData();
        // Debug output only; metadata can be null when no LastEvents change has been seen yet.
        if (transitionMetaData != null) {
            System.out.println("Wait Step init. At Model:" + transitionMetaData.getModelId() + " Step:" + transitionMetaData.getSourceStepId()
                    + " Target step:" + transitionMetaData.getTargetStepId());
            EstdLog.log("#$#$#@ Wait Step init. At Model:" + transitionMetaData.getModelId() + " Step:" + transitionMetaData.getSourceStepId()
                        + " Target step:" + transitionMetaData.getTargetStepId(), 8, "RosettaNet");
        }

		// Assumes loadActiveBizDoc ran first; otherwise there may be no present document here.
		PRTBizDocument prtBizDocument = getPRTInternal().getPresentBizDoc();
		BizDocEnvelope bizDocEnvelope = prtBizDocument.getBizDocEnvelope();

		//obtain PRT ClassicID , i.e, instanceId
		String processInstanceid = getProcessInstanceID();

		//now remember the clasicId in MSC
		MSCElements modelSessionCache = ModelSessionCache.getModelSessionCache(bizDocEnvelope.getConversationId(), true);
		modelSessionCache.setProcessInstance(processInstanceid );
		ModelSessionCache.updateCache(modelSessionCache.getConversationId(), modelSessionCache);

		//some parameters have to be set in the pipleline of the message before processing the message
		//if that is set (and it should be set) merge it to the pipeline
		EstdLog.log("----- Not a HASHMAP, not writing to pipeline", 8, "RosettaNet");
		// Parameters cached for this document are merged once and then removed, so a second call
		// for the same document finds nothing to merge.
		PRTPipelineCache pipelineParameter = PRTPipelineCache.getPRTPipelineParameter(bizDocEnvelope, false);
		if (pipelineParameter!=null) {
			Utils.getIdataConcurrent(pipeline, pipelineParameter);
			//Remember to kill it
			PRTPipelineCache.remove(bizDocEnvelope);
        }

		// Both documents are created when absent, so later writes to parameters and roleInfo never
		// hit null.
		IData parameters = Utils.createIDDocumentIfNotPresent(pipeline, "parameters");
		IData roleInfo = Utils.createIDDocumentIfNotPresent(parameters, ROLE_INFO);

		//load the active doc type in the pipeline
		pRTInternal.populatePipeLineWithDocuments(pipeline);

		//get Trading Partner Aggrement present in the pipleline
		IData tpa = (IData) ValuesEmulator.get(pipeline, "TPA" );

		//In case not found take it from the PRT paramters present
		if (tpa==null) {
			// Fallback lookup: TPA under parameters/userParameters when it is not at the top of
			// the pipeline.
			IData userParaData = (IData) ValuesEmulator.get(parameters, "userParameters");
			if (userParaData!=null ) {
				tpa = (IData) ValuesEmulator.get(userParaData, "TPA" );
			}
		}

		// Profiles come from the Roles document seen in variableChanged; either may be null here.
		TradingPartnerInfo sender = getMyProfile();
		TradingPartnerInfo receiver = getParnerProfile();

		//TPA expected to be present in the pipeline, but if not found build TPA from the trading info available
		if (tpa == null) {
			//look for the trading partner from internal id
			if (sender==null) {
				// A missing profile is built from the envelope's internal ids and stored, so later
				// calls reuse it.
				sender = new TradingPartnerInfo();
				sender.setInternalId(bizDocEnvelope.getSenderId());
				setMyProfile(sender);
			}

			if (receiver==null) {
				receiver = new TradingPartnerInfo();
				receiver.setInternalId(bizDocEnvelope.getReceiverId());
				setParnerProfile(receiver);
			}

			// The TPA id is the document type name.
			String tpaId = bizDocEnvelope.getDocType().getName();

			//check if TPA is already present inside memory ?
			TradingPartnerAgreement tradingPartnerAggrement = modelSessionCache.getTradingPartnerAggrement();

			//not present in cache, try to build from scratch and store it into cache
			if (tradingPartnerAggrement == null) {

				// The original sender and receiver ids become the active business identifiers;
				// without both no TPA can be loaded, so each missing one throws.
				String senderGlobalBusinessIdentifierExternalId = bizDocEnvelope.getOriginalSenderId();
				String receiverGlobalBusinessIdentifierExternalId = bizDocEnvelope.getOriginalReceiverId();

				if (senderGlobalBusinessIdentifierExternalId==null) {
					throw new DocTypeAttributeNotDefinedException("SenderID", bizDocEnvelope.getDocType().getName());
				}

				if (receiverGlobalBusinessIdentifierExternalId==null) {
					throw new DocTypeAttributeNotDefinedException("ReceiverID", bizDocEnvelope.getDocType().getName());
				}

				sender.setActiveGlobalBusinessIdentifier(senderGlobalBusinessIdentifierExternalId);
				receiver.setActiveGlobalBusinessIdentifier(receiverGlobalBusinessIdentifierExternalId);

				// The loaded agreement gets the same identifiers and this conversation id, so what
				// is cached matches this exchange.
				tradingPartnerAggrement = TradingPartnerAgreement.loadTPA(sender, receiver, tpaId);
				//Adapt this TPA if its good
				if (tradingPartnerAggrement!=null) {
					//reset sender ids
					tradingPartnerAggrement.getSender().setActiveGlobalBusinessIdentifier(senderGlobalBusinessIdentifierExternalId);
					tradingPartnerAggrement.getReceiver().setActiveGlobalBusinessIdentifier(receiverGlobalBusinessIdentifierExternalId);
					//remember the conversation ID
					tradingPartnerAggrement.setConversationId(bizDocEnvelope.getConversationId());
				}
			}

			//Still nothing then problem with TPA availability, throw exception
			if (tradingPartnerAggrement==null) {
				// Reached either when loadTPA returned null or the cache held none and loading was
				// skipped.
				throw new TradingPartnerAgreementNotFoundException(sender.getInternalId(), receiver.getInternalId(), tpaId);
			}
			//set the TPA present in the virtual field
			modelSessionCache.setTradingPartnerAggrement(tradingPartnerAggrement);
			//update the entries back for other to use
			ModelSessionCache.updateCache(modelSessionCache.getConversationId(), modelSessionCache);

			// The TPA is written both at the top level and under userParameters so either lookup
			// path finds it on the next call.
			VirtualObjectFactory.writeObject(pipeline, "TPA", tradingPartnerAggrement);
			//write the TPA in to params user
			IData userParaData = Utils.createIDDocumentIfNotPresent(parameters, "userParameters");
			VirtualObjectFactory.writeObject(userParaData, "TPA" , tradingPartnerAggrement);
			//write back the profile information
			VirtualObjectFactory.writeObject(roleInfo, SENDER_ROLE, sender);
			VirtualObjectFactory.writeObject(roleInfo, RECEIVER_ROLE, receiver);
		}
		//get the entire payload in the pipeline itself
		Payload payload = Payload.extractPayloadFromDocument(pipeline);
		//get out the business document in pipeline
		payload.populateDocumentToPipeline(pipeline);

		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setLastEventTransitionMetaData(TransitionMetaData events) {
		lastEventTransitionMetaData = events;
	}

	@Override
	public void setPRTInternal(PRTInternal internal) {
		pRTInternal = internal;

	}

	/**
	 * Snoop for changes to fields in the PRT services and set the fields as appropriate.
	 *
	 * @see com.wm.estd.common.virtualObjects.VirtualObject#variableChanged(java.lang.String, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {

		EstdLog.methodStart("RosettaNet", 8);
		// Returning false marks the change as handled here; true tells the caller to treat any
		// other variable normally.
		if (LAST_EVENTS.equalsIgnoreCase(variableName) && value!=null && value instanceof IData) {
			//parse it
			TransitionMetaData lastEventTransitionMetaData = (TransitionMetaData) ValuesEmulator.get((IData)value, "PRTEvents");
			setLastEventTransitionMetaData( lastEventTransitionMetaData );
			EstdLog.methodEnd("RosettaNet", 8);
			return false;
		} else if (ROLES.equalsIgnoreCase(variableName) && value!=null && value instanceof IData)  {

			// Receiver Role is the partner profile and Sender Role is this side's own profile,
			// mirroring how they are written into roleInfo.
			TradingPartnerInfo parnerProfile = (TradingPartnerInfo) VirtualObjectFactory.readObject((IData)value,RECEIVER_ROLE, TradingPartnerInfo.class);
			setParnerProfile(parnerProfile);

			TradingPartnerInfo myProfile =(TradingPartnerInfo) VirtualObjectFactory.readObject((IData)value, SENDER_ROLE, TradingPartnerInfo.class);
			setMyProfile(myProfile);

			EstdLog.methodEnd("RosettaNet", 8);
			return false;
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return true;
	}
}
