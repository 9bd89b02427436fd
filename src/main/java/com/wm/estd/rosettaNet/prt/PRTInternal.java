/*
 * Tracks the business documents a wait step can receive and which of them is currently active.
 * variableChanged turns the name/id pairs under BizDocs into PRTBizDocument entries.
 * loadPresentActiveDocument then matches those entries against the pipeline, loads the match and
 * marks it present. populatePipeLineWithDocuments writes that document's envelope and instance
 * identifiers into the pipeline. The present document is the state these calls share, so matching
 * has to happen before populating.
 */
package com.wm.estd.rosettaNet.prt;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.rosettaNet.InstanceIdentifier;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.cache.MSCElements;
import com.wm.estd.rosettaNet.cache.ModelSessionCache;

import java.util.List;
import java.util.Vector;

public class PRTInternal implements VirtualObject
{
    private FirstDocInformation firstDocInfo = null;
    /**
     * Created lazily on the first BizDocs pair, so it stays null if no pair ever arrives; repeated
     * BizDocs changes append to it rather than replace it.
     */
    private List bizDocuments = null;

    /*
     *  Just ignore the exceptions
     */
    public boolean errorOccured( String fieldName, Object actualValue, Exception e )
        throws VirtualObjectException
    {
        return true;
    }

    /*
    *  Does nothing
    */
    public void init()
        throws VirtualObjectException{}

    /*
    * Collects the document name/id pairs of the "BizDocs" variable as biz documents
    */
    public boolean variableChanged( String variableName, Object originalValue, Object value )
        throws VirtualObjectException
    {
        EstdLog.methodStart( "RosettaNet", 8 );
        if ( "BizDocs".equalsIgnoreCase( variableName ) )
        {
            // The pairs live one level down, under the ___bdid___ key, with each key a doc type
            // name and each value a document id.
            IData bizDocs = (IData) ValuesEmulator.get( (IData) value, "___bdid___" );
            IDataCursor docNameIds = bizDocs.getCursor();

            // The do/while reads the cursor once before calling next, when at least one pair
            // exists.
            if ( docNameIds.first() )
            do
            {
                String documentName = docNameIds.getKey();
                String documentId = (String) docNameIds.getValue();
                PRTBizDocument prtBizDocument = new PRTBizDocument();
                prtBizDocument.setDocTypeName( documentName );
                prtBizDocument.setDocId( documentId );

                if ( bizDocuments == null )
                    bizDocuments = new Vector();
                bizDocuments.add( prtBizDocument );
            }
            while ( docNameIds.next() );
            EstdLog.methodEnd( "RosettaNet", 8 );
            // False is returned only for BizDocs; every other variable name gets true.
            return false;
        }

        EstdLog.methodEnd( "RosettaNet", 8 );
        return true;
    }

    public FirstDocInformation getFirstDocInfo()
    {
        return firstDocInfo;
    }

    public void setFirstDocInfo( FirstDocInformation firstDocInfo )
    {
        this.firstDocInfo = firstDocInfo;
    }

    public List getBizDocuments()
    {
        return bizDocuments;
    }

    public void setBizDocuments( List bizDocuments )
    {
        this.bizDocuments = bizDocuments;
    }

    public void loadPresentActiveDocument( IData pipeline )
        throws RosettaNetException
    {
        EstdLog.methodStart( "RosettaNet", 8 );

        if ( bizDocuments != null )
        {
            PRTBizDocument presentBizDoc = null;
            int size = bizDocuments.size();

            for ( int i = 0; i < size; i++ )
            {
                PRTBizDocument doc = (PRTBizDocument) bizDocuments.get( i );
                // The pipeline is looked up by the document's type name, so a document matches
                // when that entry equals its stored id; for example, entries PO=123 and ACK=456
                // with pipeline value ACK=456 select the ACK entry.
                String docId = ValuesEmulator.getString( pipeline, doc.getDocTypeName() );
                if ( docId != null )
                {
                    if ( doc.getDocId().equals( docId ) )
                    {
                        presentBizDoc = doc;
                        // The first match wins, so duplicate type-and-id pairs resolve to the
                        // earliest entry.
                        break;
                    }
                }
            }

            // loadSelf runs before the document is marked present, so if it throws, the present
            // document stays unchanged; with no match it also stays unchanged, keeping any earlier
            // value.
            if ( presentBizDoc != null )
            {
                presentBizDoc.loadSelf();
                this.setPresentBizDoc( presentBizDoc );
            }
        }

        EstdLog.methodEnd( "RosettaNet", 8 );
    }

    public String toString()
    {
        EstdLog.methodStart( "RosettaNet", 8 );
        if ( presentBizDoc == null )
        {
            EstdLog.methodEnd( "RosettaNet", 8 );
                        return super.toString() + "; Not present biz doc";
        }

        EstdLog.methodEnd( "RosettaNet", 8 );
        return this.presentBizDoc.toString();
    }

    /**
     * Set only through setPresentBizDoc, which loadPresentActiveDocument calls after a successful
     * load.
     */
    private PRTBizDocument presentBizDoc = null;

    /**
     * This method populates the pipeline with the active document that this
     * wait step node is dealig with.
     *
     * @param pipeline - the pipeline object
     */
    public void populatePipeLineWithDocuments( IData pipeline )
    {
        EstdLog.methodStart( "RosettaNet", 8 );
        IData parameters = Utils.createIDDocumentIfNotPresent( pipeline, "parameters" );
        // Needs a present document with a loaded envelope, so loadPresentActiveDocument must have
        // succeeded first.
        PRTBizDocument doc = this.getPresentBizDoc();
        BizDocEnvelope bizDoc = doc.getBizDocEnvelope();
        ValuesEmulator.put( pipeline, "bizEnv", bizDoc );

        // The envelope's conversation id becomes this side's instance identifier, stored under
        // parameters both as IData and as the plain id.
        InstanceIdentifier myIdentifier = new InstanceIdentifier( bizDoc.getConversationId() );
        IData myIdentifierIdata = myIdentifier.getIdata();
        ValuesEmulator.put( parameters, "myInstanceIdentifier", myIdentifierIdata );
        ValuesEmulator.put( parameters, "id", myIdentifier.getConversationId() );

        MSCElements scache =
            ModelSessionCache.getModelSessionCache( bizDoc.getConversationId(), false );
        // A conversation with no cache entry, or a cache with no partner identifier, just leaves
        // partnerInstanceIdentifier out of parameters.
        if ( scache != null )
        {
            InstanceIdentifier partnerIdentifier = scache.getPartnerInstanceIdentifier();
            if ( partnerIdentifier != null )
            {
                IData partnerIdentifierIdata = partnerIdentifier.getIdata();
                ValuesEmulator.put(
                    parameters,
                    "partnerInstanceIdentifier",
                    partnerIdentifierIdata );
            }
        }

        EstdLog.methodEnd( "RosettaNet", 8 );
    }

    public PRTBizDocument getPresentBizDoc()
    {
        return presentBizDoc;
    }

    public void setPresentBizDoc( PRTBizDocument presentBizDoc )
    {
        this.presentBizDoc = presentBizDoc;
    }
}
