/*
 * Represents one business document, known by a doc type name and an internal id, and loads its
 * envelope and trading partners on demand. Callers set the id and then call loadSelf. loadSelf
 * runs the viewAs service to fetch the envelope, checks that the sender and receiver ids exist,
 * and fills the sender, receiver and envelope fields. extractGlobalBusinessIdentifier reads the
 * loaded envelope, so loadSelf has to run first.
 */
package com.wm.estd.rosettaNet.prt;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.EnvelopeData;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.tpa.GlobalBusinessIdentifier;
import com.wm.estd.rosettaNet.tpa.TradingPartnerInfo;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.TreeExpression;

public class PRTBizDocument
{
    /**
     * Service run by loadSelf with the internalId and getContent inputs; the envelope is read from
     * its output under the key bizdoc.
     */
    private static String BIZ_DOC_LOOK_SERVICE = "wm.tn.doc:viewAs";

    /**
     * Attribute names reported in DocTypeAttributeNotDefinedException when the envelope lacks the
     * matching id.
     */
    static final String SENDER_ID = "SenderID";
    static final String RECEIVER_ID = "ReceiverID";

    private String docId = null;
    private String docTypeName = null;

    private TradingPartnerInfo sender = null;
    private TradingPartnerInfo receiver = null;
    private BizDocEnvelope bizDocEnvelope = null;

    public BizDocEnvelope getBizDocEnvelope()
    {
        return bizDocEnvelope;
    }

    public String getDocId()
    {
        return docId;
    }

    public String getDocTypeName()
    {
        return docTypeName;
    }

    public TradingPartnerInfo getReceiver()
    {
        return receiver;
    }

    public TradingPartnerInfo getSender()
    {
        return sender;
    }

    /**
     * The method loads all the details about the object
     *
     * @throws RosettaNetException
     */

    public void loadSelf()
        throws RosettaNetException
    {
        EstdLog.methodStart( "RosettaNet", 8 );

        String bizDocId = this.getDocId();
        // Without an id there is nothing to look up, so this fails before any service call.
        if ( bizDocId == null )
        {
            throw new UnknownBizDocIdException();
        }
        IData idata =
            Utils.executeService(
                BIZ_DOC_LOOK_SERVICE,
                "internalId",
                bizDocId,
                "getContent",
                "true" );

        BizDocEnvelope bizDocEnvelope = (BizDocEnvelope) ValuesEmulator.get( idata, "bizdoc" );

        // This local name only feeds the exception messages below, while the docTypeName field
        // keeps the name set through setDocTypeName. A non-XML doc type leaves it null.
        String docTypeName = null;
        BizDocType bizDocType = bizDocEnvelope.getDocType();
        if ( bizDocType instanceof XMLDocType )
        {
            XMLDocType xmlDocType = (XMLDocType) bizDocType;
            docTypeName = xmlDocType.getName();
        }

        // Both ids are checked before any field is assigned, so a failed check leaves sender,
        // receiver and envelope as they were.
        if ( bizDocEnvelope.getSenderId() == null )
        {
            throw new DocTypeAttributeNotDefinedException( SENDER_ID, docTypeName );
        }
        if ( bizDocEnvelope.getReceiverId() == null )
        {
            throw new DocTypeAttributeNotDefinedException( RECEIVER_ID, docTypeName );
        }

        this.sender = new TradingPartnerInfo( bizDocEnvelope.getSenderId() );
        this.receiver = new TradingPartnerInfo( bizDocEnvelope.getReceiverId() );
        this.setBizDocEnvelope( bizDocEnvelope );
        EstdLog.methodEnd( "RosettaNet", 8 );
    }

    public void setBizDocEnvelope( BizDocEnvelope bizDocEnvelope )
    {
        this.bizDocEnvelope = bizDocEnvelope;
    }

    public void setDocId( String docId )
    {
        this.docId = docId;
    }

    public void setDocTypeName( String docType )
    {
        this.docTypeName = docType;
    }

    public void setReceiver( TradingPartnerInfo receiverId )
    {
        this.receiver = receiverId;
    }

    public void setSender( TradingPartnerInfo senderId )
    {
        this.sender = senderId;
    }

    public String toString()
    {
        // Gives docTypeName-docId, for example PO-123, which is how each document shows up in the
        // list carried by CouldNotIdentifyTheIncomingDocType.
        return this.getDocTypeName() + "-" + this.getDocId();
    }

    public GlobalBusinessIdentifier extractGlobalBusinessIdentifier( String attributeId )
        throws RosettaNetException
    {
        EstdLog.methodStart( "RosettaNet", 8 );
        BizDocEnvelope bizDocEnvelope = this.getBizDocEnvelope();
        BizDocType bizDocType = bizDocEnvelope.getDocType();

        String attributeValue = null;

        try
        {
            if ( bizDocType instanceof XMLDocType )
            {
                XMLDocType xmlDocType = (XMLDocType) bizDocType;
                // The attribute's envelope data supplies an XQL query that the XML doc type
                // compiles; the first string the query yields is kept as the attribute value.
                EnvelopeData attributeEnvelopeData = xmlDocType.getEnvelopeData( attributeId );
                TreeExpression expr = xmlDocType.newXqlQuery( attributeEnvelopeData.getQuery() );
                String result[] = expr.getStringArray( "" );
                if ( result != null )
                {
                    attributeValue = result[0];
                }
            }
            else
            {
                EstdLog.log( "BizDoc is not XML Doc", 8, "RosettaNet" );
            }
        }
        catch ( WattException e )
        {
            EstdLog.log(
                e.getMessage(),
                1,
                "RosettaNet",
                e );
            throw new RosettaNetException( e );
        }
        EstdLog.methodEnd( "RosettaNet", 8 );
        return null;
    }
}
