/*
 * Carries the process data for a wait step and prepares the pipeline when a document arrives
 * there. variableChanged records the model, source step and target step ids into prtEvents and
 * reads the sender and receiver roles. loadActiveBizDoc asks the PRTInternal to pick the active
 * document and fails if none fits. populatePipeLineWithDocuments then ties the document's
 * conversation to this process instance in the model session cache, restores cached pipeline
 * parameters, resolves a trading partner agreement, and writes it, the roles and the payload into
 * the pipeline. loadActiveBizDoc has to succeed first, because the next call reads the present
 * document it leaves behind.
 */
package com.wm.estd.rosettaNet.prt;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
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

public class PRTProcessData implements VirtualObject
{
    /**
     * Variable names matched case-insensitively in variableChanged; the three tmd ids are also the
     * keys under which prtEvents stores them.
     */
    private static final String MODEL_ID = "tmdModelId";
    private static final String TARGET_STEPID = "tmdTargetStepId";
    private static final String SOURCE_STEPID = "tmdSourceStepId";
    /**
     * Roles is the variable holding the role records; Sender Role and Receiver Role are the keys
     * read from it and written back under roleInfo.
     */
    private static final String ROLES = "Roles";
    private static final String ROLE_INFO = "roleInfo";
    private static final String RECEIVER_ROLE = "Receiver Role";
    private static final String SENDER_ROLE = "Sender Role";
    private String processInstanceID = null;
    /**
     * processIteration and tryCount start at -1 and change only through their setters.
     */
    private int processIteration = -1;
    private String processModelID = null;
    private String processModelVersion = null;
    private String auditContext = null;
    private String logicalServer = null;
    private int tryCount = -1;
    private String processStepID = null;
    private String conversationID = null;
    /**
     * Must be set before loadActiveBizDoc or populatePipeLineWithDocuments, since both call into
     * it.
     */
    private PRTInternal pRTInternal = null;
    /**
     * Filled from Receiver Role in variableChanged, or built from the envelope's receiver id when
     * no TPA is found in the pipeline.
     */
    private TradingPartnerInfo parnerProfile = null;
    private TradingPartnerInfo myProfile = null;
    /**
     * Starts empty, so the ids it reports are null until variableChanged has stored them.
     */
    private IData prtEvents = IDataFactory.create();


    /*
     *  Just ignore the exceptions
     */
    public boolean errorOccured( String fieldName, Object actualValue, Exception e )
        throws VirtualObjectException
    {
        return true;
    }

    public String getAuditContext()
    {
        return auditContext;
    }

    public String getConversationID()
    {
        return conversationID;
    }

    public String getLogicalServer()
    {
        return logicalServer;
    }

    public TradingPartnerInfo getMyProfile()
    {
        return myProfile;
    }

    public TradingPartnerInfo getParnerProfile()
    {
        return parnerProfile;
    }

    public String getProcessInstanceID()
    {
        return processInstanceID;
    }

    public int getProcessIteration()
    {
        return processIteration;
    }

    public String getProcessModelID()
    {
        return processModelID;
    }

    public String getProcessModelVersion()
    {
        return processModelVersion;
    }

    public String getProcessStepID()
    {
        return processStepID;
    }

    public PRTInternal getPRTInternal()
    {
        return pRTInternal;
    }

    public int getTryCount()
    {
        return tryCount;
    }

    /*
    *  Does nothing
    */
    public void init()
        throws VirtualObjectException{}

    public void loadActiveBizDoc( IData pipeline )
        throws RosettaNetException
    {
        EstdLog.methodStart( "RosettaNet", 8 );
        PRTInternal prtInternal = this.getPRTInternal();
        prtInternal.loadPresentActiveDocument( pipeline );

        if ( prtInternal.getPresentBizDoc() == null )
        {
            // The message carries the model and target step ids from prtEvents and the string form
            // of the document list, for example [PO-123, ACK-456], or null when no BizDocs
            // arrived.
            throw new CouldNotIdentifyTheIncomingDocType(
                ValuesEmulator.getString( prtEvents, MODEL_ID ),
                ValuesEmulator.getString( prtEvents, TARGET_STEPID ),
                prtInternal.getBizDocuments() + "" );
        }
        EstdLog.methodEnd( "RosettaNet", 8 );
    }

    public void populatePipeLineWithDocuments( IData pipeline )
        throws VirtualObjectException, RosettaNetException
    {

        EstdLog.methodStart( "RosettaNet", 8 );

        // prtEvents is created with the object and never reassigned, so this trace line always
        // prints, showing null for any id not yet recorded.
        if ( prtEvents != null )
        {
            System.out.println( "Wait Step init. At Model:" + ValuesEmulator.getString( prtEvents, MODEL_ID ) +
                " Step:"
                + ValuesEmulator.getString( prtEvents, SOURCE_STEPID ) +
                " Target step:"
                + ValuesEmulator.getString( prtEvents, TARGET_STEPID ) );
        }

        // Relies on loadActiveBizDoc having set the present document and loaded its envelope.
        PRTBizDocument prtBizDocument = this.getPRTInternal().getPresentBizDoc();

        BizDocEnvelope bizDocEnvelope = prtBizDocument.getBizDocEnvelope();
        String processInstanceid = this.getProcessInstanceID();
        // The cache is requested with true and used without a null check; it links this
        // conversation to the process instance and is written back under its conversation id right
        // after the instance is set.
        MSCElements modelSessionCache =
            ModelSessionCache.getModelSessionCache( bizDocEnvelope.getConversationId(), true );
        modelSessionCache.setProcessInstance( processInstanceid );
        ModelSessionCache.updateCache( modelSessionCache.getConversationId(), modelSessionCache );

        // Load the cached pipeline parameters and remove them from the cache.
        EstdLog.log( "----- Not a HASHMAP, not writing to pipeline", 8,
            "RosettaNet" );
        PRTPipelineCache prtCachedParameter =
            PRTPipelineCache.getPRTPipelineParameter( bizDocEnvelope, false );
        if ( prtCachedParameter != null )
        {
            Utils.getIdataConcurrent( pipeline, prtCachedParameter );
            PRTPipelineCache.remove( bizDocEnvelope );
        }

        // Both containers are created if absent before PRTInternal adds bizEnv and the instance
        // identifiers; roleInfo is filled later only when a TPA is resolved in this call.
        IData parameters = Utils.createIDDocumentIfNotPresent( pipeline, "parameters" );
        IData roleInfo = Utils.createIDDocumentIfNotPresent( parameters, ROLE_INFO );
        pRTInternal.populatePipeLineWithDocuments( pipeline );
        // This method writes the TPA to both places checked here, so a later call on the same
        // pipeline finds it and skips the whole lookup below, leaving the profiles and roleInfo
        // untouched.
        IData tpa = (IData) ValuesEmulator.get( pipeline, "TPA" );
        if ( tpa == null )
        {
            IData userPara =
                (IData) ValuesEmulator.get( parameters, "userParameters" );
            if ( userPara != null )
            {
                tpa = (IData) ValuesEmulator.get( userPara, "TPA" );
            }
        }

        // The sender is this side's profile and the receiver is the partner's, matching how
        // variableChanged reads the Roles variable.
        TradingPartnerInfo sender = this.getMyProfile();
        TradingPartnerInfo receiver = this.getParnerProfile();

        if ( tpa == null )
        {
            // Missing profiles are built from the envelope's internal sender and receiver ids and
            // kept on this object for later calls.
            if ( sender == null )
            {
                sender = new TradingPartnerInfo();
                sender.setInternalId( bizDocEnvelope.getSenderId() );
                this.setMyProfile( sender );
            }
            if ( receiver == null )
            {
                receiver = new TradingPartnerInfo();
                receiver.setInternalId( bizDocEnvelope.getReceiverId() );
                this.setParnerProfile( receiver );
            }
            // The agreement is looked up by the envelope's doc type name.
            String tpaId = bizDocEnvelope.getDocType().getName();

            TradingPartnerAgreement tradingPartnerAggrement = modelSessionCache.getTradingPartnerAggrement();

            // A TPA cached for this conversation is reused as is; the original sender and receiver
            // ids are required, and used to load one, only when none is cached.
            if ( tradingPartnerAggrement == null )
            {
                String senderGlobalBusinessIdentifierExternalId = bizDocEnvelope.getOriginalSenderId();
                String receiverGlobalBusinessIdentifierExternalId =
                    bizDocEnvelope.getOriginalReceiverId();
                if ( senderGlobalBusinessIdentifierExternalId == null )
                {
                    throw new DocTypeAttributeNotDefinedException(
                        "SenderID",
                        bizDocEnvelope.getDocType().getName() );
                }
                if ( receiverGlobalBusinessIdentifierExternalId == null )
                {
                    throw new DocTypeAttributeNotDefinedException(
                        "ReceiverID",
                        bizDocEnvelope.getDocType().getName() );
                }

                // The original ids become the active global business identifiers of both profiles
                // before loadTPA runs with them.
                sender.setActiveGlobalBusinessIdentifier(
                    senderGlobalBusinessIdentifierExternalId );
                receiver.setActiveGlobalBusinessIdentifier(
                    receiverGlobalBusinessIdentifierExternalId );

                // Now check if the tpa can be identified.
                tradingPartnerAggrement = TradingPartnerAgreement.loadTPA( sender, receiver, tpaId );

                // The loaded agreement gets the same active identifiers on its own sender and
                // receiver and is bound to this conversation.
                if ( tradingPartnerAggrement != null )
                {
                    tradingPartnerAggrement.getSender().setActiveGlobalBusinessIdentifier(
                        senderGlobalBusinessIdentifierExternalId );
                    tradingPartnerAggrement.getReceiver().setActiveGlobalBusinessIdentifier(
                        receiverGlobalBusinessIdentifierExternalId );
                    tradingPartnerAggrement.setConversationId( bizDocEnvelope.getConversationId() );
                }
            }

            if ( tradingPartnerAggrement == null )
            {
                // Reached only when loadTPA found nothing; the error names both internal ids and
                // the doc type name.
                throw new TradingPartnerAgreementNotFoundException(
                    sender.getInternalId(),
                    receiver.getInternalId(),
                    tpaId );
            }
            // Storing the TPA in the model session cache lets a later document in this
            // conversation reuse it at the cache check above.
            modelSessionCache.setTradingPartnerAggrement( tradingPartnerAggrement );
            ModelSessionCache.updateCache(
                modelSessionCache.getConversationId(),
                modelSessionCache );
            VirtualObjectFactory.writeObject(
                pipeline,
                "TPA",
                tradingPartnerAggrement );
            // Also written under parameters/userParameters, the second place the TPA lookup above
            // checks.
            IData userPara = Utils.createIDDocumentIfNotPresent(
                parameters,
                "userParameters" );
            VirtualObjectFactory.writeObject(
                userPara,
                "TPA",
                tradingPartnerAggrement );

            // Written under the same Sender Role and Receiver Role keys that variableChanged reads
            // from Roles.
            VirtualObjectFactory.writeObject( roleInfo, SENDER_ROLE, sender );
            VirtualObjectFactory.writeObject(
                roleInfo,
                RECEIVER_ROLE,
                receiver );
        }

        // Runs on every call, whether or not a TPA lookup happened, to move the document payload
        // into the pipeline.
        Payload payload = Payload.extractPayloadFromDocument( pipeline );
        payload.populateDocumentToPipeline( pipeline );
        EstdLog.methodEnd( "RosettaNet", 8 );
    }

    public void setAuditContext( String auditContext )
    {
        this.auditContext = auditContext;
    }

    public void setConversationID( String conversationID )
    {
        this.conversationID = conversationID;
    }

    public void setLogicalServer( String logicalServer )
    {
        this.logicalServer = logicalServer;
    }

    public void setMyProfile( TradingPartnerInfo myProfile )
    {
        this.myProfile = myProfile;
    }

    public void setParnerProfile( TradingPartnerInfo parnerProfile )
    {
        this.parnerProfile = parnerProfile;
    }

    public void setProcessInstanceID( String processInstanceID )
    {
        this.processInstanceID = processInstanceID;
    }

    public void setProcessIteration( int processIteration )
    {
        this.processIteration = processIteration;
    }

    public void setProcessModelID( String processModelID )
    {
        this.processModelID = processModelID;
    }

    public void setProcessModelVersion( String processModelVersion )
    {
        this.processModelVersion = processModelVersion;
    }

    public void setProcessStepID( String processStepID )
    {
        this.processStepID = processStepID;
    }

    public void setPRTInternal( PRTInternal internal )
    {
        pRTInternal = internal;
    }

    public void setTryCount( int tryCount )
    {
        this.tryCount = tryCount;

    }

    /*
     * Method is called when a variable is changed in the pipeline... This
     * records the model and step ids and sets the partner information
     */
    public boolean variableChanged( String variableName, Object originalValue, Object value )
        throws VirtualObjectException
    {
        EstdLog.methodStart( "RosettaNet", 8 );
        // A null value skips all handling and falls through to return true.
        if ( value == null )
        {
        }
        else
        {
            // Each id is stored under its constant spelling, so a variable named TMDMODELID ends
            // up in prtEvents as tmdModelId; these ids return false.
            if ( MODEL_ID.equalsIgnoreCase( variableName )
                || SOURCE_STEPID.equalsIgnoreCase( variableName )
                || TARGET_STEPID.equalsIgnoreCase( variableName ) )
            {
                if ( MODEL_ID.equalsIgnoreCase( variableName ) )
                {
                    ValuesEmulator.put( prtEvents, MODEL_ID, value );
                }
                if ( SOURCE_STEPID.equalsIgnoreCase( variableName ) )
                {
                    ValuesEmulator.put( prtEvents, SOURCE_STEPID, value );
                }
                if ( TARGET_STEPID.equalsIgnoreCase( variableName ) )
                {
                    ValuesEmulator.put( prtEvents, TARGET_STEPID, value );
                }
                EstdLog.methodEnd( "RosettaNet", 8 );
                return false;
            }
            else if ( ROLES.equalsIgnoreCase( variableName ) && value instanceof IData )
            {
                TradingPartnerInfo parnerProfile = (TradingPartnerInfo) VirtualObjectFactory.readObject(
                    (IData) value,
                    RECEIVER_ROLE,
                    TradingPartnerInfo.class );
                this.setParnerProfile( parnerProfile );

                TradingPartnerInfo myProfile = (TradingPartnerInfo) VirtualObjectFactory.readObject(
                    (IData) value,
                    SENDER_ROLE,
                    TradingPartnerInfo.class );
                this.setMyProfile( myProfile );

                EstdLog.methodEnd( "RosettaNet", 8 );
                return false;
            }
        }
        EstdLog.methodEnd( "RosettaNet", 8 );
        return true;
    }
}
