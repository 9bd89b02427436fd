/*
 * Routes RosettaNet messages between transport implementations, the document recognize and persist
 * services, and the process runtime. Inbound messages enter through receive, which picks a
 * transport and either handles the message on the calling thread or answers at once and queues it.
 * The four-argument receive then recognizes the payload, resolves the trading partner agreement,
 * archives, validates and hands the bizdoc to a ProcessRunTimeHandle. send, sendException, sendNOF
 * and sendReceiptAck delegate to the agreement's transport and archive and save a bizdoc in a
 * finally block. The pipeLine field and ModelSessionCache carry state between calls.
 */
package com.wm.estd.rosettaNet;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentManager;
import com.wm.app.b2b.server.HTTPState;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.cache.MSCElements;
import com.wm.estd.rosettaNet.cache.ModelSessionCache;
import com.wm.estd.rosettaNet.cache.PRTPipelineCache;
import com.wm.estd.rosettaNet.mime.RosettaNetMessageParseException;
import com.wm.estd.rosettaNet.networkTransport.HttpNetworkTransport;
import com.wm.estd.rosettaNet.networkTransport.NetworkTransport;
import com.wm.estd.rosettaNet.tpa.GlobalBusinessIdentifier;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreementNotFoundException;
import com.wm.estd.rosettaNet.tpa.TradingPartnerInfo;
import com.wm.estd.rosettaNet.transport.InvalidTransportException;
import com.wm.estd.rosettaNet.transport.Transport;
import com.wm.estd.rosettaNet.transport.TransportException;
import com.wm.estd.rosettaNet.transport.TransportRegistory;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.net.HttpHeader;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

/**
 * The <code>RequestHandler</code> class is the controller class for inbound and outbound RosettaNet messages.
 * It acts as a mediator between the Transport implementation and the PRT point.
 */
public class RequestHandler 
{
   
   /**
    * Service invoked by saveBizDoc with a fresh IData that holds only the envelope under "bizdoc".
    */
   private static final String TN_BIZ_DOC_SAVE = "wm.tn.doc:persist";
   /**
    * Service invoked with either parsed input values or a "node" entry; the code here reads the
    * recognized envelope back from the "bizdoc" key of the same IData.
    */
   private static final String TN_RECOGNIZE_SERVICE = "wm.tn.doc:recognize";
   
   /**
    * This internal method is used to set all the place holders in the pipeline that is required by the PRT Point.
    * @param rosettaNetRequest The RosettaNet request object.
    * @param bizDocEnvelope The bizDocEnv to use for the cache entry.
    * @throws RosettaNetException If there are any processing errors.
    */
   private static void populatePipelineAfterReceive( RosettaNetRequest rosettaNetRequest, BizDocEnvelope bizDocEnvelope ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // Looks up the PRT pipeline entry for this envelope with true as the second argument. The
      // "parameters" and "documents" maps below are filled in place inside that entry, so later
      // readers of the same entry see them.
      PRTPipelineCache prtParameter = PRTPipelineCache.getPRTPipelineParameter( bizDocEnvelope, true );
      InstanceIdentifier partnerIdentifier = rosettaNetRequest.getPartnerIdentifier();
      InstanceIdentifier myIdentifier = rosettaNetRequest.getMyIdentifier();
      // An existing "parameters" map is reused, so values from an earlier call for the same
      // envelope are overwritten key by key rather than discarded.
      IData parameter = (IData)prtParameter.get( "parameters" );
      
      // Create if the parameter is not available already.
      if( parameter == null )
      {
         parameter = IDataFactory.create();
         prtParameter.put( "parameters", parameter );
      }
        
      Payload payload = rosettaNetRequest.getPayload();
      Attachment attachment[] = payload.getAttachments();
      
      // Attachments are written only when the payload carries at least one and no "documents" map
      // exists yet. When a map already exists it is left untouched, so a repeated call for the
      // same envelope does not write the attachments again.
      if( attachment != null && attachment.length != 0 )
      {
         IData documents = (IData)prtParameter.get( "documents" );
         if( documents == null )
         {
            documents = IDataFactory.create();
            prtParameter.put( "documents", documents );
            
            // Set Attachments
            try
            {
               // The new documents map is registered in the cache before the write. If the write
               // fails, the failure is logged and rethrown as RosettaNetException, and the empty
               // map stays in the cache.
               VirtualObjectFactory.writeObject( documents, "Attachments", "Attachments", attachment );
            }
            catch( VirtualObjectException e )
            {
               EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
               throw new RosettaNetException( e );
            }
         }
      }
      
      // Set TPA
      TradingPartnerAgreement tradingPartnerAggrement = rosettaNetRequest.getTradingPartnerAggrement();
      // The TPA is copied into the parameters only when the request carries one; without it the
      // parameters hold just the id and the two instance identifiers.
      if( tradingPartnerAggrement != null )
      {
         try
         {
            VirtualObjectFactory.writeObject( parameter, "TPA", tradingPartnerAggrement );
         }
         catch( VirtualObjectException e )
         {
            EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
            throw new RosettaNetException( e );
         }
      }
      
      // set ID
      ValuesEmulator.put( parameter, "id", myIdentifier.getConversationId() );
      
      // myInstanceIdentifier.
      IData myIdentifierIdata = myIdentifier.getIdata();
      // Both identifiers are stored as IData views. myIdentifierIdata is read again below for the
      // signed flag and the message digests.
      ValuesEmulator.put( parameter, "myInstanceIdentifier", myIdentifierIdata );
      
      // partnerIdentifier.
      IData partnerIdentifierIdata = partnerIdentifier.getIdata();
      ValuesEmulator.put( parameter, "partnerInstanceIdentifier", partnerIdentifierIdata );
      
      EstdLog.methodEnd( "RosettaNet", 8 );
      
      // Adding isMessageSigned, messageDigest to ModelSessionCache
      MSCElements modelSessionCache = ModelSessionCache.getModelSessionCache( bizDocEnvelope.getConversationId(), true );      
      if( modelSessionCache != null )
      {
         // The signed flag comes from the local identifier's "messageIsSigned" entry.
         // fillMyInstanceIdentifier later writes it back into an outgoing identifier, using
         // "false" when the cache holds none.
         String isMessageSigned = ValuesEmulator.getString( myIdentifierIdata, "messageIsSigned" );
         boolean isACKDocType = false;
         if( payload!=null && payload.getRootNode()!= null )
         {
            String rootNode = payload.getRootNode();
            // Only the exact root name ReceiptAcknowledgement marks an acknowledgement here,
            // whereas createBizDocForSendingStream also accepts the ReceiptAcknowledgment
            // spelling.
            if( rootNode.equals("ReceiptAcknowledgement") )
            {
               isACKDocType = true;
            }
         }
         modelSessionCache.setIsMessageSigned( isMessageSigned );
         // An acknowledgement stores its digest as the ack digest and sets the ACK flag. Any other
         // document stores the response digest, which createBizDocForSendingStream later adds as a
         // content part for transport version 1.1.
         if( isACKDocType )
         {
            String ackMessageDigest = ValuesEmulator.getString( myIdentifierIdata, "ackMessageDigest" );
            modelSessionCache.setAckMessageDigest( ackMessageDigest );
            modelSessionCache.setACKDocType( true );
         }
         else
         {
            String responseMessageDigest = ValuesEmulator.getString( myIdentifierIdata, "responseMessageDigest" );
            modelSessionCache.setResponseMessageDigest( responseMessageDigest );
         }
         // Every change made to an MSCElements object in this class is followed by updateCache
         // under the entry's conversation id.
         ModelSessionCache.updateCache( modelSessionCache.getConversationId(), modelSessionCache );
      }
   }
   
   /**
    * This method to save the bizDoc.
    * @param bizDoc The input bizDocEnvelope, which implies that the corresponding document is persisted in 
    * the database which can be viewed at Trading Networks View Document.
    * @param failureReason The failure reason to add as a content part, if any.
    * @throws RosettaNetException RosettaNetException
    * 
    */
   public static void saveBizDoc( BizDocEnvelope bizDoc, String failureReason ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      // An envelope that is already persisted skips the failure part, the persist service and the
      // status change. The large-part release below runs either way.
      if( !bizDoc.isPersisted() )
      {
         if( failureReason != null )
         {
            // The failure reason is appended as a plain-text part, using the current part count as
            // its index. For example, with two parts already present, the reason gets index 2.
            bizDoc.addContentPart( "Failure Reason", "text/plain", failureReason.getBytes(), bizDoc.getContentParts().length );
         }
         IData idata = IDataFactory.create();
         ValuesEmulator.put( idata, "bizdoc", bizDoc);
         Utils.executeService( TN_BIZ_DOC_SAVE, idata );
      
         /* Changing the Processing Status of the Document to Failed
          * if some of the values which Trading Networks needs to identify document and its Partners are NULL
          * or there is some description of error available.
          */
         boolean failedDocStatusChange = EstdConfig.getBooleanValue( "RosettaNet", "RosettaNet.FailedDocument.ChangeProcessingStatus", false );
         // The document is marked ERROR when status change is turned on in the configuration and
         // any of these holds: the doc type is unknown, a partner id is missing or the all-zero
         // placeholder set by persistFailedDocuments, the conversation id is missing, or there is
         // a failure reason.
         if(failedDocStatusChange && ((bizDoc.getDocType()!= null && bizDoc.getDocType().getName() != null && bizDoc.getDocType().getName().equalsIgnoreCase("unknown")) || bizDoc.getSenderId()==null || bizDoc.getSenderId().equals("000000000000000000000000") || bizDoc.getReceiverId()==null || bizDoc.getReceiverId().equals("000000000000000000000000") || bizDoc.getConversationId()==null || failureReason !=null))
         {
            try
            {
               // Changing processing status
               BizDocStore.changeStatus(bizDoc, "ERROR", null);
               EstdLog.log("-#####@- Updated the Processing Status of the persisted failed document", 8,"RosettaNet");
            }
            catch( DatastoreException e )
            {
               // A failed status change is logged with its stack trace and not rethrown; the
               // document stays persisted and the method goes on to the large-part release.
               EstdLog.log("-#####@- Exception in updating the Processing Status of the persisted failed document"+e.toString());
               StringWriter sw = new StringWriter();
               e.printStackTrace( new PrintWriter( sw ) );
               EstdLog.log("-#####@- Exception in updating the Processing Status of the persisted failed document:trace:"+sw.toString());
            }
         }
      }// end of if(!bizDoc.isPersisted())
      
      // For a large document, every large content part has its reservation's soft reference
      // released. The storage reference is cast to Reservation, and any failure for a part, a cast
      // failure included, is logged before the loop moves on to the next part.
      if(bizDoc.isLargeDocument())
      {
         int noOfCParts = bizDoc.getContentParts().length;
         // getContentParts is called again on each pass, so the loop covers the parts as they are
         // now, including a failure reason part added above.
         for(int i=0 ;i<noOfCParts;i++ )
         {
            if(bizDoc.getContentParts()[i].isLargePart() )
            {
               try
               {
                  ReservationAgent.current().removeReference(((Reservation)bizDoc.getContentParts()[i].getStorageRef()).getSoftReference());
               }
               catch(Exception e1)
               {
                  EstdLog.log("-#####@- Exception in saveBizDoc in RH.recv():"+e1.toString());
                  StringWriter sw = new StringWriter();
                  e1.printStackTrace( new PrintWriter( sw ) );
                  EstdLog.log("-#####@- Exception in saveBizDoc in RH.recv():trace:"+sw.toString());
               }
            }
         }
      }
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Pipeline shared by recognizePayload, the send-side bizdoc creation and the process runtime.
    * While null it is filled from the current request context, or an empty IData, and then kept. A
    * handler used for several requests therefore carries keys such as TN_parms and bizdoc from one
    * request to the next.
    */
   private IData pipeLine = null;
   
   /**
    * Archives the data.
    * @param rosettaNetRequest The rosettaNetRequest representing the RosettaNet message.
    * @param docType The document type name used for the archive.
    * @param sendingMessage Whether the message is being sent.
    * @throws RosettaNetIOException if there are any io processing errors.
    */
   private void archive( RosettaNetRequest rosettaNetRequest, String docType, boolean sendingMessage ) throws RosettaNetIOException 
   {   
      EstdLog.methodStart( "RosettaNet", 8 );
      boolean archiveRequired = true; 
      boolean largeDocArchive = EstdConfig.getBooleanValue( "RosettaNet", "RosettaNet.largeDocument.archive",false);
      // Streamed large documents are archived only when RosettaNet.largeDocument.archive is true,
      // which defaults to false. Every other message is archived whenever a send data handler
      // exists.
      if( rosettaNetRequest.isStreamLargeDocument())
      {
         if( largeDocArchive )
         {
            archiveRequired = true;
         }
         else
         {
            archiveRequired = false;
         }
      }
      // The send data handler supplies the bytes. Without a handler nothing is archived and no
      // error is raised.
      RosettaNetReservation rosettaNetReservation = rosettaNetRequest.getSendDataHandler();
      if( rosettaNetReservation != null && archiveRequired)
      {
         InstanceIdentifier instanceIdentifier = rosettaNetRequest.getMyIdentifier();
         String conversationId = instanceIdentifier.getConversationId();
         TradingPartnerAgreement tpa = rosettaNetRequest.getTradingPartnerAggrement();
         // The TPA must be present at this point; its fully qualified transport name is recorded
         // with the archive entry.
         String transportName = tpa.getFullyQualifiedTransportName();
         InputStream is = null;
         try
         {
            is = rosettaNetReservation.getInputStream();
            // The handler's stream goes to the archive record and is closed in finally whether
            // archiving succeeds or fails. A failure while closing is only logged.
            RosettaNetArchive rosettaNetArchive = new RosettaNetArchive( is, docType, conversationId, sendingMessage, transportName );                       
            rosettaNetArchive.archive( tpa );
         }
         catch( IOException e )
         {
            // An IO failure is logged and rethrown as RosettaNetIOException, the only checked
            // failure this method declares.
            EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
            throw new RosettaNetIOException( e );
         }
         finally
         {
            try
            {
               if( is != null )
               {
                  is.close();
               }
            }
            catch(Exception e)
            {
               EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
            }
         }
      }
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Archive and save the rosettanet object to the Business Document.
    * @param rosettaNetRequest
    * @param rosettaNetResponse
    * @throws RosettaNetException RosettaNetException
    */
   public void archiveAndSaveToBizDoc( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // The bizdoc is created and saved first, and its document type name is then used to archive
      // the sent stream. That name is null when creation failed, and the null is passed on to
      // archive.
      String docType = createBizDocForSendingStream( rosettaNetRequest, rosettaNetResponse );
      archive( rosettaNetRequest, docType, true );
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Create a BusinessDocument for the Rosetta net stream.
    * @param rosettaNetRequest The Rosettanet request.
    * @param rosettaNetResponse The Rosettanet response.
    * @throws RosettaNetException RosettaNetException
    */
   private String createBizDocForSendingStream( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // Stays null when any step below throws RosettaNetException, which is logged and not
      // rethrown. Callers then archive with a null document type.
      String docType = null;
      
      BizDocEnvelope bizDocEnvelope = null;
      try
      {
         TradingPartnerAgreement tpa = rosettaNetRequest.getTradingPartnerAggrement();
         
         // Same lazy start of the shared pipeline as recognizePayload, so the TN_parms written
         // below land in the map that recognizePayload reads.
         if( pipeLine == null )
         {
            pipeLine = rosettaNetRequest.getRequestContext();
            if( pipeLine == null )
            {
               pipeLine = IDataFactory.create(); 
            }
         }

         EstdLog.log("-#####@- TPA Agreement ID: "+tpa.getAggrementId(), 8, "RosettaNet");
         
         // A processVersion already in the pipeline wins. The TPA's process version is used only
         // when Utils.convertNulls maps the pipeline value to null.
         String processVersion = ValuesEmulator.getString( pipeLine, "processVersion" );
         
         EstdLog.log("-#####@- ProcessVersion before: "+processVersion, 8, "RosettaNet");
         if( Utils.convertNulls( processVersion, null ) == null ) 
         {
            EstdLog.log("-#####@- processVersion is null", 8, "RosettaNet");
            processVersion = tpa.getProcess().getProcessVersion();
            EstdLog.log("-#####@- processVersion inside null:"+processVersion, 8, "RosettaNet");
         }
         String transportVersion = tpa.getProcess().getTransportVersion();
         
         EstdLog.log("-#####@- transportVersion : "+transportVersion, 8, "RosettaNet");
         
         // TN_parms replaces any earlier value in the shared pipeline. recognizePayload reads its
         // processVersion for reservation-backed payloads whose request TPA has no process
         // version.
         IData tnParms = IDataFactory.create();
         ValuesEmulator.put( tnParms, "processVersion", processVersion );
         ValuesEmulator.put( tnParms, "transportVersion", transportVersion );
         ValuesEmulator.put( pipeLine, "TN_parms", tnParms );
         
         // A throwaway response is passed to recognition. The caller's response is read further
         // down only for its network transport.
         bizDocEnvelope = recognizePayload( rosettaNetRequest, new RosettaNetResponse() );
         
         // A streamed document points the RosettaNet Object part at the request reservation
         // instead of copying bytes; the reservation size is cast to int for the part length.
         if( rosettaNetRequest.isStreamLargeDocument() )
         {
            Reservation reservation = rosettaNetRequest.getRequestReservation();
            int size = (int)reservation.getReservationSize();
            
            BizDocContentPart contentPart = bizDocEnvelope.getContentPart( "RosettaNet Object" );
            
            // A RosettaNet Object part from recognition is rewritten in place as a large,
            // reservation-backed part at index 0. Otherwise a new large part is added from the
            // reservation stream; a failure there is only logged and leaves the envelope without
            // that part.
            if(contentPart != null)
            {
               contentPart.setMimeType( "application/xml" );
               contentPart.setLength(size);
               contentPart.setStorageType( "reservation" );
               contentPart.setStorageRef(reservation);
               contentPart.setPartIndex(0);
               contentPart.setLargePart( true );
               
               bizDocEnvelope.replaceContentPart( "RosettaNet Object", contentPart );
               bizDocEnvelope.setLargeDocument( true );
            }
            else
            {
               try
               {
                  bizDocEnvelope.addLargeContentPart( "RosettaNet Object", "application/xml", 0, reservation.getInputStream(), size );
                  bizDocEnvelope.setLargeDocument( true );
               }
               catch(Exception e)
               {
                  EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
               }
            }
         }
         else
         {
            byte[] streamBytes = rosettaNetRequest.getStreamBytes();
            
            // In memory, an existing part takes the request bytes. A new part is added only for
            // non-empty bytes, so an empty stream leaves the envelope without a RosettaNet Object
            // part.
            BizDocContentPart contentPart = bizDocEnvelope.getContentPart( "RosettaNet Object" );
            
            if(contentPart != null)
            {
               contentPart.setMimeType( "application/xml" );
               contentPart.setBytes(streamBytes);
               contentPart.setPartIndex( 0 );
               
               bizDocEnvelope.replaceContentPart( "RosettaNet Object", contentPart );
            }
            else
            {
               if( !(streamBytes == null || streamBytes.length == 0) )
               {
                  bizDocEnvelope.addContentPart( "RosettaNet Object", "application/xml", streamBytes, 0 );
               }
            }
         }
         
         // Looked up with false, so a conversation with no cache entry skips the digest step.
         MSCElements modelSessionCache = ModelSessionCache.getModelSessionCache( bizDocEnvelope.getConversationId(), false );      
         if( modelSessionCache != null )
         {
            boolean isACKDocType = false;
            String rootNode = null;
            if( rosettaNetRequest.getPayload()!= null )
            {
               rootNode = rosettaNetRequest.getPayload().getRootNode();
            }
            if( rootNode != null && ( rootNode.equals("ReceiptAcknowledgement") || rootNode.equals("ReceiptAcknowledgment") ) )
            {
               isACKDocType = true;
            }
            // Defaults to 2.0 when the TPA has no process or transport version. Only a
            // non-acknowledgement document under version 1.1 gets the stored response digest
            // attached, and only a non-blank digest; for example, " 1.1 " trims to 1.1 and
            // qualifies.
            String rnTrpVersion ="2.0";
            if( tpa!= null && tpa.getProcess()!=null)
            {
               if( tpa.getProcess().getTransportVersion()!=null )
               {
                  rnTrpVersion = tpa.getProcess().getTransportVersion();  
               }
            }
            if( !isACKDocType && rnTrpVersion.trim().equalsIgnoreCase("1.1") )
            {
               String msgDigest = modelSessionCache.getResponseMessageDigest();
               if( msgDigest!=null && !msgDigest.trim().equals("") )
               {
                  bizDocEnvelope.addContentPart( "Message Digest", "text/plain", msgDigest.getBytes(), bizDocEnvelope.getContentParts().length );
               }
            }
         }
         // Adds a transportVersion part such as "RNIF 2.0" when the TPA names a version; an
         // envelope that already has such a part keeps it.
         BizDocContentPart contentPart = bizDocEnvelope.getContentPart( "transportVersion" );
         if( contentPart == null && (tpa!=null && tpa.getProcess()!=null && tpa.getProcess().getTransportVersion()!=null) )
         {
            bizDocEnvelope.addContentPart( "transportVersion", "text/plain", ("RNIF " + tpa.getProcess().getTransportVersion()).getBytes(), bizDocEnvelope.getContentParts().length );
         }
         // Internal ids are resolved from the active global business identifiers before they are
         // copied to the envelope, and the original ids are those same identifiers' external ids.
         // The TPA is used as given here, whereas receive turns its parties around.
         tpa.getSender().loadInternalId( tpa.getSender().getActiveGlobalBusinessIdentifier() );
         tpa.getReceiver().loadInternalId( tpa.getReceiver().getActiveGlobalBusinessIdentifier() );

         bizDocEnvelope.setSenderId( tpa.getSender().getInternalId() );
         bizDocEnvelope.setReceiverId( tpa.getReceiver().getInternalId() );
         
         bizDocEnvelope.setOriginalSenderId( tpa.getSender().getActiveGlobalBusinessIdentifier().getExternalID() );
         bizDocEnvelope.setOriginalReceiverId( tpa.getReceiver().getActiveGlobalBusinessIdentifier().getExternalID() );

         // adding the HTTP status code and status message, if available
         String responseCode = null;
         String status = null;
         HttpNetworkTransport httpTransport = null;
         // Only an HTTP transport has a status to record; an e-mail delivery has none.
         if( rosettaNetResponse.getNetworkTransport() instanceof HttpNetworkTransport )
         {
            // An HTTP transport's status code and message are read once; they are null for any
            // other network transport.
            httpTransport = (HttpNetworkTransport)rosettaNetResponse.getNetworkTransport();
         }
         if( httpTransport != null)
         {
            responseCode = httpTransport.getStatus();
            status = httpTransport.getStatusMessage();
         }
         // Empty values are skipped, so an HTTP transport that recorded no status adds no parts.
         if( responseCode != null && !responseCode.equals(""))
         {
            bizDocEnvelope.addContentPart( "responseCode", "text/plain", responseCode.getBytes(), bizDocEnvelope.getContentParts().length );
         }
         if( status != null && !status.equals(""))
         {
            bizDocEnvelope.addContentPart( "status", "text/plain", status.getBytes(), bizDocEnvelope.getContentParts().length );
         }     
         docType = bizDocEnvelope.getDocType().getName();
      }
      catch( RosettaNetException e)
      {
         EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
      }
      finally
      {
         // The envelope is saved even when a later step failed, provided recognition returned it.
         // saveBizDoc then attaches the request's failure reason when one was recorded.
         if( bizDocEnvelope != null )
         {
            saveBizDoc( bizDocEnvelope, rosettaNetRequest.getFailureReason() );
         }
      }
      
      EstdLog.methodEnd( "RosettaNet", 8 );
      
      return docType;
   }
   
   /**
    * Returns the shared pipeline, which is null until recognition, send-side bizdoc creation or
    * setPipeLine fills it.
    */
   public IData getPipeLine()
   {
      return pipeLine;
   }
   
   /**
    * Sends the transport response at once for any status other than SUCCESS, then calls
    * checkFailures on the response in both cases. receive calls it after each stage, with the
    * present stage set first so that a response sent here reports the stage.
    */
   private void onFailureSendResponseImmidiatly( Transport transport, RosettaNetRequest rnRequest, RosettaNetResponse rnResponse, boolean sendResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      if( rnResponse.getResponseStatus() != RosettaNetResponse.SUCCESS )
      {
         transport.sendTransportResponse( rnRequest, rnResponse );
      }
      rnResponse.checkFailures();
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * This populates the BizDocEnvelop.
    * @param to The BizDocEnvelop that needs to be populated.
    * @param from The BizDocEnvelop from which data needs to be picked up.
    */
   private void populateBizDoc( BizDocEnvelope to, BizDocEnvelope from )
   {
      EstdLog.methodStart( "RosettaNet", 8 );
    
      // Does nothing when either envelope is null; recognizePayload passes the request's main
      // envelope, which the send-side paths may not have set.
      if( from == null || to == null )
      {
         return;
      }
        
      // Replaces the recognized envelope's parts with the main envelope's parts, which carry the
      // raw inbound stream as RosettaNet Object. Any parts that recognition added are dropped.
      to.setContentParts( from.getContentParts() );
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Starts the process with the given Payload and returns back the new Instance Identifier.
    * @param payload The Payload to be processed. The payload must contain an ISDocument.
    * @param instanceIdentifier InstanceIdentifier
    * @return The Conversation Identifier generated by the system for this process instance.
    * @throws RosettaNetException RosettaNetException
    */
   public InstanceIdentifier processDocument( Payload payload, InstanceIdentifier instanceIdentifier ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // Create the rosetta net request.
      RosettaNetRequest rosettaNetRequest = new RosettaNetRequest();
      rosettaNetRequest.setPayload( payload );
      
      // Create the rosetta response.
      RosettaNetResponse rosettaNetResponse = new RosettaNetResponse();

      // Set my instance identifier.
      rosettaNetRequest.setMyIdentifier( instanceIdentifier );
      
      // Create biz doc envelop.
      BizDocEnvelope bizDocEnvelope = recognizePayload( rosettaNetRequest, rosettaNetResponse );
      // recognizePayload sets the request's identifier when none was given. The null fallback
      // creates a fresh identifier only if that did not happen.
      instanceIdentifier = rosettaNetRequest.getMyIdentifier();
      if( instanceIdentifier == null )
      {
         instanceIdentifier = new InstanceIdentifier();
      }
      
      // The conversation id is written onto the envelope and a new process runtime handle is
      // started for it with synchronous set to false.
      startConversation( instanceIdentifier.getConversationId(), bizDocEnvelope, false );
      
      EstdLog.methodEnd( "RosettaNet", 8 );
      
      return instanceIdentifier;
   }
   
   /**
    * Invokes the receive on the transport and calls validateReceive method.
    * <br>Signals the fact that the message has been accepted by the process by invoking {@link Transport#sendTransportResponse(RosettaNetRequest, RosettaNetResponse)}.
    * @param rnRequest The incoming request which has been received by the transport module.
    * @param rnResponse The response object which can be used by the Transport module to send back responses
    * synchronously. The response may also ask the transport to signal failure of business processing or success of
    * receipt of the message back to the initiator.
    * @throws RosettaNetException If there are any general processing errors.
    * */
   public void receive( RosettaNetRequest rnRequest, RosettaNetResponse rnResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // The registry chooses the transport from the request and response. With none found, the
      // call fails before any stream is replicated.
      Transport transport = TransportRegistory.findTransport( rnRequest, rnResponse );
      if( transport == null )
      {
         throw new TransportNotFoundException();
      }
      // Check if this is a synchronous request or a asynchronous request.
      boolean synchronous = transport.isSynchronous( rnRequest, rnResponse );
      
      // Replicate the incoming stream, so that it will still be available when the inbound thread terminate.
      rnRequest.replicateResources();
      
      // A synchronous request is processed on this thread so the reply can carry the process
      // response. An asynchronous one gets its transport response at once, at the asynchronous
      // stage with sending-back switched off, and is then queued with its transport.
      if( synchronous )
      {
         EstdLog.log( "Incoming request is Synchronous Request" );
         receive( rnRequest, rnResponse, transport, true );
      }
      else
      {
         EstdLog.log( "Incoming request is Asynchronous Request" );
         rnResponse.getNetworkTransport().setSendingBackResponse( false );
         rnResponse.setPresentStage( RosettaNetResponse.ASYNCRONIOUS_RESPONSE );
         transport.sendTransportResponse( rnRequest, rnResponse );
         
         // Send it to the queue container.
         EstdLog.log("-#####@- Asyc response sent, adding to Q Container");
         RosettaNetQueueElement.addToQueueContainer( rnRequest, transport );
      }
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Invokes the receive on the transport and calls validateReceive method.
    * <br>Signals the fact that the message has been accepted by the process by invoking {@link Transport#sendTransportResponse(RosettaNetRequest, RosettaNetResponse)}.
    * @param rnRequest The incoming request which has been received by the transport module.
    * @param rnResponse The response object which can be used by the Transport module to send back responses
    * synchronously. The response may also ask the transport to signal failure of business processing or success of
    * receipt of the message back to the initiator.
    * @param transport The transport instance.
    * @param synchronous Whether the request is synchronous.
    * @throws RosettaNetException If there are any general processing errors.
    * */
   public void receive( RosettaNetRequest rnRequest, RosettaNetResponse rnResponse, Transport transport, boolean synchronous ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      // Outcome values read in finally: error holds messages that can lead to an exception being
      // sent to the partner, and message holds those that are only rethrown. nofProcessID and duns
      // carry a failure notification's process id into the conversation id rebuilt at the end.
      boolean rosettaNetExceptionOcured = false;
      String error = null;
      String message = null;
      Object cause = null;
      String nofProcessID = null; 
      String duns = null;
      // Create the BizDocEnvelope.
      BizDocEnvelope mainBizDocEnvelop = (BizDocEnvelope)BizDocEnvelope.create(); 
      // The main envelope keeps the raw inbound stream as its RosettaNet Object part.
      // recognizePayload copies these parts onto the recognized envelope, and
      // persistFailedDocuments saves this envelope when recognition fails.
      if( rnRequest.isStreamLargeDocument() )
      {
         Reservation reservation = rnRequest.getRequestReservation();
         try
         {
            mainBizDocEnvelop.addLargeContentPart( "RosettaNet Object", "application/xml", 0, reservation.getInputStream(), (int)reservation.getReservationSize() );
         }
         catch(Exception e)
         {
            EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
         }
      }
      else
      {
         byte[] streamBytes = rnRequest.getStreamBytes();
         
         // An in-memory request with no bytes is rejected before any transport call. No failed
         // document is stored, because the try block below has not been entered yet.
         if( streamBytes == null || streamBytes.length == 0 )
         {
            EstdLog.log( RosettaNetModule.localize( "ESRN.000000.000102" ) , 1, "RosettaNet" );
            throw new RosettaNetException( RosettaNetModule.localize( "ESRN.000000.000102" ) );
         }
         mainBizDocEnvelop.addContentPart( "RosettaNet Object", "application/xml", streamBytes , 0 );
      }
      rnRequest.setMainBizDocEnvelop( mainBizDocEnvelop );
      
      BizDocEnvelope bizDocEnvelope = null;
      try
      {
         boolean received = false;
         try
         {
            EstdLog.log("-#####@- Before transport.receive()");
            // Transport failures are not propagated: the message becomes the failure reason and
            // processing continues, so the checks that follow decide the outcome.
            transport.receive( rnRequest, rnResponse );
            EstdLog.log("-#####@- After transport.receive()");
            received = true;
         }
         catch(Exception e)
         { 
            e.printStackTrace();
            rnRequest.setFailureReason( e.getMessage() );
            EstdLog.log("-#####@- Caught exception after transport.receive():"+e.toString());
            StringWriter sw = new StringWriter();
            e.printStackTrace( new PrintWriter( sw ) );
            EstdLog.log("-#####@- Caught exception after transport.receive():trace:"+sw.toString());
         }
         finally
         {
            // When receive failed, the TPA is turned around: its receiver becomes the sender, and
            // the sender is reloaded by internal id to become the receiver. The network transport
            // built from it then addresses the originating partner.
            if( !received )
            {
               // fill the network transport with the needed pieces.
               TradingPartnerAgreement tpa = rnRequest.getTradingPartnerAggrement();
               
               if( tpa != null )
               {
                  TradingPartnerInfo sender = tpa.getReceiver();
                  TradingPartnerInfo receiver = TradingPartnerInfo.loadTradingPartnerInfo( tpa.getSender().getInternalId(), false );
                  
                  tpa.setSender( sender );
                  tpa.setReceiver( receiver );
                  
                  NetworkTransport networkTransport = NetworkTransport.getNetworkTransport(tpa);
                  rnResponse.setNetworkTransport( networkTransport );
               }
            }
         }
         
         // Set present stage.
         rnResponse.setPresentStage( RosettaNetResponse.ERROR_WHILE_RECEIVE );
         // The receive stage is set first, so a failure response sent now reports that it happened
         // while receiving.
         onFailureSendResponseImmidiatly( transport, rnRequest, rnResponse, synchronous );
         EstdLog.log("-#####@- After onFailureSendResponseImmidiatly()");
         
         // The partner identifier must have been set by the transport. A missing local identifier
         // is replaced by a fresh one stored on the request.
         InstanceIdentifier myInstanceIdentifier = rnRequest.getMyIdentifier();
         InstanceIdentifier partnerInstanceIdentifier= rnRequest.getPartnerIdentifier();
         // check the transport behavior.
         if( partnerInstanceIdentifier == null )
         {
            throw new RosettaNetInternalException( "The transport implementation should set the partner Instance Identifier. This is a internal transport implementation error." );
         }
         
         if( myInstanceIdentifier == null )
         {
            myInstanceIdentifier = new InstanceIdentifier();
            rnRequest.setMyIdentifier( myInstanceIdentifier );
         }
         
         try
         {
            // The in-reply-to action code from the response is stored under the partner's
            // conversation id. Cache errors here are logged and processing goes on.
            if( rnRequest.getPartnerIdentifier()!=null && rnRequest.getPartnerIdentifier().getConversationId()!= null )
            {
               MSCElements model = ModelSessionCache.getModelSessionCache( rnRequest.getPartnerIdentifier().getConversationId(), true );
               if( rnResponse.getInreplyToGBCode()!= null)
               {
                  model.setInReplyToGlobalBusinessActionCode( rnResponse.getInreplyToGBCode() );
                  ModelSessionCache.updateCache( rnRequest.getPartnerIdentifier().getConversationId(), model );
               }
               EstdLog.log("-#####@- After cache operations.");
            }
         }
         catch(Exception e)
         {
            EstdLog.log("-#####@- Exception after updating cache in RH.recv():"+e.toString());
            StringWriter sw = new StringWriter();
            e.printStackTrace( new PrintWriter( sw ) );
            EstdLog.log("-#####@- Exception after updating cache in RH.recv():trace:"+sw.toString());
         }   
         Payload payload =rnRequest.getPayload();
         EstdLog.log("-#####@- Retrieving payload from rnRequest");
         if( payload == null )
         {
            throw new RosettaNetInternalException( "The transport implementation should set the payload. This is a internal transport implementation error." );
         }
         String errorMessage = null;
         // Only a RecognizePayloadException yields an error message. Other recognition failures
         // are logged and leave bizDocEnvelope null, which the finally block treats as a failed
         // receive.
         try
         {
            bizDocEnvelope = recognizePayload( rnRequest, rnResponse );
            EstdLog.log("-#####@- RecognizePayload done in RH.recv()");
            if( bizDocEnvelope == null )
            {
               EstdLog.log("-#####@- BizDocEnv null in RH.recv():");
            }
         }
         catch(Exception e)
         {
            EstdLog.log("-#####@- Exception doing recognizePayload in RH.recv():"+e.toString());
            StringWriter sw = new StringWriter();
            e.printStackTrace( new PrintWriter( sw ) );
            EstdLog.log("-#####@- Exception doing recognizePayload in RH.recv():trace:"+sw.toString());
            if( e instanceof RecognizePayloadException )
            {
               errorMessage = e.getMessage();
            }
         }
         // A recognition error marks the response as an unknown document type at the receiver and
         // sends it immediately. That response code also makes the finally block skip
         // persistFailedDocuments.
         if( errorMessage != null )
         {
            rnResponse.setResponseStatus( RosettaNetResponse.ERROR_AT_RECEIVER );
            rnResponse.setResponseCode( RosettaNetResponse.UNKNOWN_DOC_TYPE );
            if( errorMessage == null )
            {
               errorMessage = RosettaNetModule.localize( "ESRN.000000.000027", myInstanceIdentifier.getConversationId() );
            }
            rnResponse.setErrorDescription( errorMessage );
            rnResponse.setPresentStage( RosettaNetResponse.ERROR_WHILE_RECOGNIZE );
            
            // Validate rejected.
            onFailureSendResponseImmidiatly( transport, rnRequest, rnResponse, synchronous );
         }
         
         TradingPartnerAgreement tradingPartnerAggrement = rnRequest.getTradingPartnerAggrement();
         if( tradingPartnerAggrement == null )
         {
            throw new RosettaNetInternalException( "The transport implementation should set TPA. This is a internal transport implementation error." );
         }
         
         String senderExtID = null;
         String receiverExtID = null;
         
         // Update TPA
         TradingPartnerInfo sender = tradingPartnerAggrement.getReceiver();
         // The local variable sender holds the TPA's receiver, and receiver holds its sender. Both
         // must carry internal ids, and their active external ids, when present, are kept for the
         // envelope and the stored TPA.
         if( sender == null || sender.getInternalId() == null )
         {
            throw new RosettaNetInternalException( "The transport implementation should set TPA's sender information. This is a internal transport implementation error." );
         }
         
         if( sender.getActiveGlobalBusinessIdentifier() != null )
         {
            senderExtID = sender.getActiveGlobalBusinessIdentifier().getExternalID();
         }

         TradingPartnerInfo receiver = tradingPartnerAggrement.getSender();
         if( receiver == null || receiver.getInternalId() == null  )
         {
            throw new RosettaNetInternalException( "The transport implementation should set the TPA's receiver information. This is a internal transport implementation error." );
         }
         if( receiver.getActiveGlobalBusinessIdentifier() != null )
         {
            receiverExtID = receiver.getActiveGlobalBusinessIdentifier().getExternalID();
         }

         // The recognized document type name serves as the TPA id for the agreement lookup below.
         String tpaId = bizDocEnvelope.getDocType().getName();
         EstdLog.log("-#####@- TPAID in RH.recv()"+tpaId);
         
         // Applies to acknowledgements and exceptions whose conversation id is a
         // failure-notification id. The process id after the 0A1 prefix is matched against cached
         // conversation ids; on a match the cached entry records it and this side switches to the
         // cached conversation. For example, 0A1123 becomes 123.
         if( tpaId!=null && ( tpaId.contains("ReceiptAcknowledg")|| tpaId.contains("Exception") ) )
         {
            if( Utils.isIDNofId( myInstanceIdentifier.getConversationId() ) )
            {
               try
               {
                  String conversationID = myInstanceIdentifier.getConversationId();
                  String processID = Utils.extractPIDFromCID( conversationID, tradingPartnerAggrement );
                  
                  if( processID.startsWith( "0A1" ) )
                  {
                     nofProcessID =processID; 
                     processID = processID.substring( 3 , processID.length() );
                     // The sender's external id is kept as duns so the finally block can rebuild
                     // the failure-notification conversation id.
                     duns = sender.getActiveGlobalBusinessIdentifier().getExternalID();
                     
                     String origConvId = ModelSessionCache.cacheEntriesStartWith( processID );
                     if( origConvId != null )
                     {
                        MSCElements cache = ModelSessionCache.getModelSessionCache( origConvId, false );
                        cache.setNofConversationId( processID );
                        ModelSessionCache.updateCache( origConvId, cache );
                        myInstanceIdentifier.setConversationId( origConvId );
                     }
                  }
               }
               catch( Exception e )
               {
                  EstdLog.log("Not able to find myInstanceIdentifier.getConversationId()"+e.getLocalizedMessage(), 8, "RosettaNet" );
               }
            }
         }
         
         String conversationId = myInstanceIdentifier.getConversationId();
         EstdLog.log("-#####@- conversationId in RH.recv()"+conversationId);
         
         // Fetched with true, so this conversation has an entry to hold the partner identifier and
         // the TPA.
         MSCElements modelSessionCache = ModelSessionCache.getModelSessionCache( conversationId, true );
         modelSessionCache.setPartnerInstanceIdentifier( partnerInstanceIdentifier );
         ModelSessionCache.updateCache( modelSessionCache.getConversationId(), modelSessionCache );
         
         // A TPA already cached for the conversation takes precedence. Otherwise it is loaded from
         // the two parties and the type name, and a missing one throws
         // TradingPartnerAgreementNotFoundException, which the outer catch rethrows without
         // sending an exception to the partner.
         tradingPartnerAggrement = modelSessionCache.getTradingPartnerAggrement();
         if( tradingPartnerAggrement == null )
         {
            tradingPartnerAggrement = TradingPartnerAgreement.loadTPA( sender, receiver, tpaId );
            
            if( tradingPartnerAggrement == null )
            {
               // tpa not found exception.
               throw new TradingPartnerAgreementNotFoundException( "Check for following TPA: "+tpaId );
            }
         }
         
         if( tradingPartnerAggrement != null )
         { 
            // A TPA without process settings is rejected, with both external ids and the agreement
            // id in the message.
            if( tradingPartnerAggrement.getProcess() == null )
            {
               throw new RosettaNetException( "Add 'wm.ip.rn.rec:UserParameters' as the IS Document Type" +
                                              " in the defined TPA with Sender: " + senderExtID +
                                              ", Receiver: " + receiverExtID + " and agreementID: " + 
                                              tradingPartnerAggrement.getAggrementId() );
            } 
            // Non-blank external ids seen on this message become the active identifiers of the
            // stored TPA's parties.
            if( senderExtID != null && !senderExtID.trim().equals("") && tradingPartnerAggrement.getSender() !=null)
               tradingPartnerAggrement.getSender().setActiveGlobalBusinessIdentifier( senderExtID );
            
            if( receiverExtID != null && !receiverExtID.trim().equals("") && tradingPartnerAggrement.getReceiver() !=null)
               tradingPartnerAggrement.getReceiver().setActiveGlobalBusinessIdentifier( receiverExtID );
         }
         
         modelSessionCache.setTradingPartnerAggrement( tradingPartnerAggrement );
         ModelSessionCache.updateCache( modelSessionCache.getConversationId(), modelSessionCache );
         
         if( bizDocEnvelope != null )
         {
            // Set IDs.
            bizDocEnvelope.setReceiverId( sender.getInternalId() );
            // Ids are crossed back: the envelope's receiver is this side, which is the TPA's
            // receiver, and its sender is the partner.
            bizDocEnvelope.setSenderId( receiver.getInternalId() );
            bizDocEnvelope.setOriginalReceiverId( senderExtID );
            bizDocEnvelope.setOriginalSenderId( receiverExtID );
         }
         
         rnRequest.setTradingPartnerAggrement( tradingPartnerAggrement );
         
         // Replace the handle
         RosettaNetReservation rosettaNetReservation = new RosettaNetReservation();
         
         // A fresh send data handler wraps the inbound stream, either as the reservation or as
         // in-memory bytes with a new stream, so archive reads it from the start.
         if(rnRequest.isStreamLargeDocument())
         {
            Reservation reservation = rnRequest.getRequestReservation();
            rosettaNetReservation.setReservation( reservation );
         }
         else
         {
            byte[] streamBytes = rnRequest.getStreamBytes();
            rosettaNetReservation.setInputStreamBytes( streamBytes );
            rosettaNetReservation.setMemoryInputStream( new ByteArrayInputStream( streamBytes ) );
         }
         
         rnRequest.setSendDataHandler( rosettaNetReservation );
         
         // The message is archived as received, with sendingMessage false, before validation; a
         // message that later fails validation is still archived.
         String docName = bizDocEnvelope.getDocType().getName();
         EstdLog.log( "-#####@- Before Archiving in RH.recv(), doc name:"+docName);
         //Archive.
         archive( rnRequest, docName, false );
         EstdLog.log( "-#####@- Archiving done in RH.recv(), doc name:"+docName);
         
         // Validate receive
         transport.validateReceive( rnRequest, rnResponse );
         
         EstdLog.log( "-#####@- ValidateReceive successfull in RH.recv(), doc name:"+bizDocEnvelope.getDocType().getName());
         
         // The stage is moved to validate-receive, so a failure response sent next names that
         // step.
         rnResponse.setPresentStage( RosettaNetResponse.ERROR_WHILE_VALIDATE_RECEIVE );
         
         onFailureSendResponseImmidiatly( transport, rnRequest, rnResponse, synchronous );
         
         // if the docType is the test service document, dont invoke any process
         if( !bizDocEnvelope.getDocType().getName().equalsIgnoreCase( "WmRNTestServiceDocument Test Service" ) )
         {
            ProcessRunTimeHandle processRunTimeHandle = null;
            RosettaNetResponse responseBackFromInitiatorTradingPartner = null;
            
            // Pipeline population and the process runtime are skipped for the test service
            // document type.
            populatePipelineAfterReceive( rnRequest, bizDocEnvelope );
            EstdLog.log( "-#####@- populatePipelineAfterReceive successfull in RH.recv(), doc name:"+bizDocEnvelope.getDocType().getName());
            try
            {
               try
               {
                  // For a failure notification, take the conversation id from the InstanceIdentifier
                  // inside its ProcessIdentity and use it when a process instance exists for it.
                  if( payload != null && payload.getRootNode()!= null )
                  {
                     String rootNode = payload.getRootNode();
                     String processIdentityTag ="<ProcessIdentity>";
                     String processIdentityEndTag ="</ProcessIdentity>";
                     String instanceIDTag ="<InstanceIdentifier>";
                     String instanceIDEndTag ="</InstanceIdentifier>";
                     String rootNof = "Pip0A1FailureNotification";
                     String getPIDforCID = "pub.prt.tn:getPIDforCID";
                     // Takes the text between the first ProcessIdentity tags, then between the
                     // first InstanceIdentifier tags, by plain string search rather than XML
                     // parsing. A document without these tags is left alone. For example,
                     // <ProcessIdentity><InstanceIdentifier>X</InstanceIdentifier></ProcessIdentity>
                     // yields X.
                     if( rootNode!=null && rootNode.equals(rootNof) )
                     {
                        String xmlString = payload.getXmlString();
                        if( xmlString!= null && xmlString.contains(processIdentityTag) )
                        {
                           int position = xmlString.indexOf( processIdentityTag );
                           int endPosition = xmlString.indexOf( processIdentityEndTag );
                           String processIdentityXmlString = xmlString.substring( position+processIdentityTag.length() ,endPosition );
                           if( processIdentityXmlString!= null && processIdentityXmlString.contains( instanceIDTag ) )
                           {
                              position = processIdentityXmlString.indexOf( instanceIDTag );
                              endPosition = processIdentityXmlString.indexOf( instanceIDEndTag );
                              String conversationIDForNof = processIdentityXmlString.substring( position+instanceIDTag.length(),endPosition );
                              
                              // A cached conversation whose id starts with the extracted id
                              // records it as its failure-notification id and supplies its full
                              // conversation id for the lookup below.
                              String origConvId = ModelSessionCache.cacheEntriesStartWith( conversationIDForNof );
                              if( origConvId != null )
                              {
                                 MSCElements cache = ModelSessionCache.getModelSessionCache( origConvId, false );
                                 cache.setNofConversationId( conversationIDForNof );
                                 ModelSessionCache.updateCache( origConvId, cache );
                                 conversationIDForNof =cache.getConversationId();
                              }
                              
                              if( conversationIDForNof != null )
                              {
                                 try
                                 {
                                    // pub.prt.tn:getPIDforCID is asked for a process instance.
                                    // This side adopts the conversation id only when one exists,
                                    // so the handle below is started for that conversation.
                                    IData data = Utils.executeService(getPIDforCID,"ConversationID", conversationIDForNof );
                                    String processInstance = ValuesEmulator.getString( data, "ProcessInstanceID" );
                                    
                                    if( processInstance != null )
                                    {
                                       myInstanceIdentifier.setConversationId( conversationIDForNof );
                                    }
                                 }
                                 catch(Exception e)
                                 {
                                    EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
                                 }
                              }
                           }
                        }
                     }
                  }
               }
               catch(Exception e)
               {
                  EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
                  StringWriter sw = new StringWriter();
                  e.printStackTrace( new PrintWriter( sw ) );
                  EstdLog.log("-#####@- Exception after populatePipelineAfterReceive in RH.recv():trace:"+sw.toString());
               }
               
               // Create the processRunTimeHandle
               processRunTimeHandle = new ProcessRunTimeHandle( bizDocEnvelope, myInstanceIdentifier.getConversationId(), synchronous );
               
               // The handle gets the possibly updated conversation id. Its initial pipeline is the
               // shared one when set, and otherwise the request context.
               IData processRunTimePipeLine = null;
               
               if( pipeLine != null )
               {
                  processRunTimePipeLine = pipeLine;
               }
               else
               {
                  processRunTimePipeLine = rnRequest.getRequestContext();
               }
               processRunTimeHandle.setInitialPipleLine( processRunTimePipeLine );
               
               EstdLog.log("-#####@- processRunTimeHandle initial pipeline set in RH.recv(), processRunTimePipeLine:"+processRunTimePipeLine);

               // Start the conversation. A synchronous handle starts out waiting for the process's
               // response, which sendSynchronousResponse delivers.
               EstdLog.log("-#####@- Before processRunTimeHandle.handleBizDoc");
               processRunTimeHandle.handleBizDoc();
               EstdLog.log("-#####@- After processRunTimeHandle.handleBizDoc");
               
               // For a synchronous request, the request and response from the runtime replace the
               // local ones, and the TPA is restored on the new request. The reply is then sent
               // with sending-back switched on.
               if( synchronous )
               {
                  // if synchronous, send the process response back.
                  rnRequest = processRunTimeHandle.getSyncroniousResponse();
                  rnRequest.setTradingPartnerAggrement( tradingPartnerAggrement );
                  rnResponse = processRunTimeHandle.getProcessResponse();
                  rnResponse.setPresentStage( RosettaNetResponse.SYNCHRONOUS_TRANSPORT_RESPONSE );
                  rnResponse.getNetworkTransport().setSendingBackResponse( true );
                  transport.sendTransportResponse( rnRequest, rnResponse );
                  responseBackFromInitiatorTradingPartner = rnResponse;
               }
            }
            finally
            {
               // For a synchronous handle, syncResponseComplete runs even when sending failed; it
               // gets null when no reply was sent.
               if( synchronous && processRunTimeHandle!=null )
               {
                  processRunTimeHandle.syncResponseComplete( responseBackFromInitiatorTradingPartner );
               }
            }
         }
      }
      catch( RosettaNetException r )
      {
         cause = r.getCause();
         // These failure kinds are reported only by rethrowing. Every other RosettaNetException
         // goes into error, which can lead to an exception being sent to the partner.
         if(  ( r instanceof TradingPartnerAgreementNotFoundException ) || (  r instanceof NoMatchingActiveModelAvailableException ) || (cause instanceof InvalidTransportException ) || ( cause instanceof RosettaNetMessageParseException ) || ( r instanceof ProcessTimeOutException) || ( r instanceof AttachmentNotValidException ) )
         {
            message  = r.getMessage();
         }
         else
         {
            error  = r.getMessage();
         }
         EstdLog.log( r.getMessage(), 1, "RosettaNet", r );
         rosettaNetExceptionOcured = true;
      }  
      catch(Exception e)
      {
         EstdLog.log("-#####@- Exception at end of RH.recv():"+e.toString());
         StringWriter sw = new StringWriter();
         e.printStackTrace( new PrintWriter( sw ) );
         EstdLog.log("-#####@- Exception at end of RH.recv():trace:"+sw.toString());
         
         e.printStackTrace();
         // rethrown as a message at the end, so the caller sees the failure
         message = e.toString();
      }
      finally
      {
         if( bizDocEnvelope ==null ) // failed at recognizePayload.
         {
            // A generic failure reason is set only when there is no error text and no earlier
            // failure reason.
            if( error == null && rnRequest.getFailureReason() == null )
            {
               rnRequest.setFailureReason( "Check the Server/Error logs for the actual error while processing the inbound message" );
            }
            
            // Persist the failed document, unless the document type is unknown.
            if( rnResponse.getResponseCode() != null )
            {
               String responseCode = rnResponse.getResponseCode();
               // For an unknown document type, the response has already been sent, and
               // validateBizDoc stores the document through changeAndSaveBizDoc when it had one.
               // Nothing is persisted or thrown here, and the checks below still run.
               if( responseCode.equals( RosettaNetResponse.UNKNOWN_DOC_TYPE ) )
               {
                  // Do not execute persistFailedDocuments
               }
               else
               {
                  // Any other failed receive persists the raw main envelope and throws, which ends
                  // the finally block before the error and message checks.
                  persistFailedDocuments( rnRequest, transport );
                  throw new RosettaNetException("Processing failed for the inbound message");
               }
            }
            else
            {
               persistFailedDocuments( rnRequest, transport );
               throw new RosettaNetException("Processing failed for the inbound message");
            }
         }
         else
         {
            String nofConversationID = null;
            if( nofProcessID != null )
            {
               // A receive matched to a failure notification gets its conversation id rebuilt from
               // the saved duns and the process id, with the Failure Report Administrator role.
               nofConversationID =Utils.createCIDFromPID( duns, nofProcessID , "Failure Report Administrator" );
               bizDocEnvelope.setConversationId( nofConversationID );
            }
            try
            {
               EstdLog.log("-#####@- About to try saveBizDoc in RequestHandler.recv() finally");
               // The saved envelope carries any failure reason, and the request reservation's soft
               // reference is released afterwards. Failures in either step are logged only.
               saveBizDoc( bizDocEnvelope, rnRequest.getFailureReason() );
               if( rnRequest.getRequestReservation() !=null)
                  ReservationAgent.current().removeReference( rnRequest.getRequestReservation().getSoftReference() ); 
            }
            catch(Exception e)
            {
               EstdLog.log("-#####@- Exception near saveBizDoc in RH.recv():"+e.toString());
               StringWriter sw = new StringWriter();
               e.printStackTrace( new PrintWriter( sw ) );
               EstdLog.log("-#####@- Exception near saveBizDoc in RH.recv():trace:"+sw.toString());
               
               e.printStackTrace();
            }
         }
         // An error whose text mentions handleBizDoc is rethrown with a fixed prefix, and no
         // exception is sent to the partner.
         if( error != null && error.contains("handleBizDoc") )
         {
            throw new RosettaNetException("Process Run Time could not process the incoming Document" +error);
         }
         // Other RosettaNet errors are answered with an exception sent to the partner on a network
         // transport rebuilt from the request's TPA. A TPA without process settings rethrows the
         // error instead, and an asynchronous receive still throws after sending.
         if( rosettaNetExceptionOcured && error !=null )
         {
            try
            {
               if( rnRequest.getTradingPartnerAggrement().getProcess()==null )
               {
                  throw new RosettaNetException( error );
               }

               NetworkTransport networkTransport;
               
               networkTransport = NetworkTransport.getNetworkTransport( rnRequest.getTradingPartnerAggrement(), true );
               rnResponse.setNetworkTransport( networkTransport );
            }
            catch(Exception e)
            {
               EstdLog.log("-#####@- Exception in flag && error != null:"+e.toString());
               StringWriter sw = new StringWriter();
               e.printStackTrace( new PrintWriter( sw ) );
               EstdLog.log("-#####@- Exception in flag && error != null:"+sw.toString());
               e.printStackTrace();
               throw new RosettaNetException(error); 
            }
            // send the exception to the trading partner.
            sendReceiveException( rnRequest, rnResponse, error );
            if( !synchronous )
            {
               throw new RosettaNetException(error);
            }
         }
         // Messages from the listed failure kinds or from unexpected exceptions are rethrown last,
         // after the document has been saved.
         if( message != null )
         {
            throw new RosettaNetException( message );
         }
      }
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Recognizes a payload and returns back a biz doc envelop.
    * @param rnRequest RosettaNetRequest
    * @param rnResponse RosettaNetResponse
    * @return The {@link BizDocEnvelope} if the payload is recognized.
    * @throws RosettaNetException If the payload cannot be recognized or any other processing failures.
    */
   private BizDocEnvelope recognizePayload( RosettaNetRequest rnRequest, RosettaNetResponse rnResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // The shared pipeline is started from the request context or an empty IData, so the TN_parms
      // and bizdoc entries used below have a place to live.
      if( pipeLine == null )
      {
         pipeLine = rnRequest.getRequestContext();
         if( pipeLine == null )
         {
            pipeLine = IDataFactory.create(); 
         }
      }
      
      Payload payload = rnRequest.getPayload();
      
      Node node = payload.createXmlNode();
      
      // A reservation-backed payload is parsed through the text/xml content handler and recognized
      // from the resulting values. Otherwise the node built above is recognized directly in the
      // shared pipeline; with neither, the pipeline's current bizdoc entry decides the result.
      Reservation reservation = payload.getReservation();

      // Recognize payload.
      IData idata = IDataFactory.create();
      Object env = null;
      
      if( reservation != null )
      {
         InvokeState state = null; 
         state = InvokeState.getCurrentState();
         
         // The user agent and protocol info of the current invoke state are saved, because the
         // content handler needs them faked. They are put back after getInputValues, or when an
         // exception stops it.
         ProtocolInfoIf oldProtoInfo = state.getProtocolInfoIf();
         String oldAgent = state.getUserAgent();
         
         try
         {
            ContentHandler contentHandler = ContentManager.getHandler("text/xml");
            
            // The HTTP state given to the content handler holds a header with only Content-Length,
            // taken from the reservation's used size, plus loopback hosts. For example, 2048 used
            // bytes become "2048".
            HttpHeader hdr = new HttpHeader(0);
            hdr.setField("Content-Length", Long.valueOf(reservation.getUsed()).toString());
            
            HTTPState httpState = new HTTPState();
            httpState.setRequestHeader(hdr);
            httpState.setLocalHost("127.0.0.1");
            httpState.setRemoteHost("127.0.0.1");
            
            // Set the user agent string and protocol info in the invokeState.
            state.setUserAgent("Mozilla/4.0 [en] (WinNT; I)");
            state.setProtocolInfoIf(httpState);
            
            // The parsed values are merged into the fresh idata, and the saved user agent and
            // protocol info are put back right after parsing.
            IData inputValues = contentHandler.getInputValues( reservation.getInputStream(), state);
            IDataUtil.merge( inputValues, idata );
            
            //Reset the state that came in.
            state.setUserAgent(oldAgent);
            state.setProtocolInfoIf(oldProtoInfo);
            
            String processVersion = null;
            
            // processVersion for TN_parms comes from the request TPA when it has one, and
            // otherwise from TN_parms already in the shared pipeline. With neither, idata carries
            // no TN_parms.
            if( rnRequest.getTradingPartnerAggrement() != null )
            {
               if( rnRequest.getTradingPartnerAggrement().getProcess() != null )
               {
                  processVersion = rnRequest.getTradingPartnerAggrement().getProcess().getProcessVersion();
               }
            }
            
            IData tnParms = null;
            if( processVersion != null )
            {
               tnParms = IDataFactory.create();
               ValuesEmulator.put( tnParms, "processVersion", processVersion );
               ValuesEmulator.put( idata, "TN_parms", tnParms );
            }
            else
            {
               IData tnData = (IData)ValuesEmulator.get( pipeLine, "TN_parms" );
               if( tnData != null )
               {
                  processVersion = (String)ValuesEmulator.get( tnData, "processVersion" );
               }
               
               if( processVersion != null ) 
               {
                  tnParms = IDataFactory.create();
                  ValuesEmulator.put( tnParms, "processVersion", processVersion );
                  ValuesEmulator.put( idata, "TN_parms", tnParms );
               }
            }
            
            // Reinstalls the same state object as the current invoke state before the recognize
            // service runs.
            InvokeState.setCurrentState(state);
            
            // The content handler's own reservation under $reservation is captured before
            // recognition, so its soft reference can be released together with the payload's.
            Reservation resSvcContent = (Reservation)ValuesEmulator.get( idata, "$reservation" );
            Utils.executeService( TN_RECOGNIZE_SERVICE, idata );
            
            env = ValuesEmulator.get( idata, "bizdoc" );
            // The recognized envelope is copied into the shared pipeline, so the lookup after both
            // branches reads the result the same way.
            ValuesEmulator.put( pipeLine, "bizdoc", env );
            if( reservation != null )
            {
               ReservationAgent.current().removeReference( reservation.getSoftReference() );
            }
            if( resSvcContent != null )
            {
               ReservationAgent.current().removeReference( resSvcContent.getSoftReference() );
            }
         }
         catch( Exception e)
         {
            EstdLog.log("-#####@- Caught exception within recognizePayload:"+e.toString());
            StringWriter sw = new StringWriter();
            e.printStackTrace( new PrintWriter( sw ) );
            EstdLog.log("-#####@- Caught exception within recognizePayload:trace:"+sw.toString());
            // The saved state is restored on failure as well, and any exception is wrapped as
            // RosettaNetException.
            state.setUserAgent(oldAgent);
            state.setProtocolInfoIf(oldProtoInfo);
            throw new RosettaNetException(e);
         }
      }
      else if( node != null )
      {
         // The node path runs recognition in the shared pipeline itself, so its TN_parms and other
         // keys are visible to the service.
         ValuesEmulator.put( pipeLine, "node", node );
         Utils.executeService( TN_RECOGNIZE_SERVICE, pipeLine );
      }
      
      env = ValuesEmulator.get( pipeLine, "bizdoc" );
      BizDocEnvelope result = null;
      if( env instanceof BizDocEnvelope )
      {
         result = (BizDocEnvelope)env;
         
         // A reservation-backed payload marks the recognized envelope as a large document.
         if( reservation != null )
         {
            result.setLargeDocument( true );
         }
         // if MyInstance is null, populate myInstance.
         InstanceIdentifier myInstanceIdentifier = rnRequest.getMyIdentifier();
         // With no local identifier yet, one is built from the recognized envelope. The TPA is
         // loaded from its sender, receiver and type name, and the role is the sender focal role
         // or else the sender classification. The original sender id is then checked against the
         // TPA sender's ids.
         if( myInstanceIdentifier == null )
         {
            String convID = null;
            if( result.getConversationId()!= null )
            {
               convID =  result.getConversationId();
            }
            
            TradingPartnerAgreement tpa = TradingPartnerAgreement.loadTPA( new TradingPartnerInfo( result.getSenderId() ), new TradingPartnerInfo( result.getReceiverId() ),result.getDocType().getName() );
            if( tpa == null )
            {
               throw new RosettaNetException( "Unable to load the TPA, Please check the SenderID, ReceiverID & TPA ID." );
            }
            if( tpa.getProcess() == null )
            {
               throw new RosettaNetException( "Add 'wm.ip.rn.rec:UserParameters' as the IS Document Type" +
                                              " in the defined TPA with SenderID: " + result.getSenderId() +
                                              ", ReceiverID: " + result.getReceiverId() + " and agreementID: " + 
                                              result.getDocType().getName() );
            } 
            
            String role = tpa.getProcess().getSenderFocalRole();
            if( role == null)
            {
               role = tpa.getProcess().getSenderClassification();
            }
            
            String origSenderID = result.getOriginalSenderId();
            
            GlobalBusinessIdentifier ID[] = tpa.getSender().getID();
            
            // Only ID[0] is checked for null, after the array itself; the loops below call methods
            // on every element without a null check.
            if( ID == null || ID.length == 0 || ID[0] == null )
            {
               throw new RosettaNetException( "Provided Sender ID is not a valid ID, Please check the external Id type configuration for Sender ID." );
            }
            
            // Default DUNS type code. The dictionary's DUNS entry replaces it, and any failure
            // fetching the dictionary is rethrown as RosettaNetException.
            int dunsValInt = 1;
            
            // Get the ID types from wm.tn.dictionary:getIDTypes
            try
            {
               IData idTypes = IDataFactory.create();
               
               // The dictionary service runs on the same IData, so its idTypes result is read from
               // it afterwards.
               Utils.executeService( "wm.tn.dictionary:getIDTypes" , idTypes );
               
               if( idTypes != null )
               {
                  IDataCursor idr = idTypes.getCursor();
                  
                  if( idr.first( "idTypes" ) )
                  {
                     // idTypes is read as a Hashtable keyed by type name, with an Integer type
                     // code as each value.
                     Map idTypesHT = (Hashtable) idr.getValue();
                     
                     if (idTypesHT != null)
                     {
                        dunsValInt = (Integer) idTypesHT.get("DUNS");
                     }
                  }
                  if(idr != null)
                  {
                     idr.destroy();
                  }
               }
            }
            catch(Exception e)
            {
               e.printStackTrace();
               throw new RosettaNetException( e );
            }
            EstdLog.log("-#####@- Default Original Sender Id:"+origSenderID, 8, "RosettaNet");
            
            boolean isIdAvailable = false;
            
            if( ID != null && origSenderID != null )
            {
               // Walks the sender's ids. Each id before the first one matching the original sender
               // id is deactivated, and with no match at all every id is deactivated and the
               // sender id stays as it was.
               for( int i = 0; i < ID.length; i++ )
               {
                  if( origSenderID.equals( ID[i].getExternalID() ) )
                  {   
                     // if the matching id is not of DUNS type, look for a nine-character DUNS id instead.
                     if( ID[i].getIDType() != dunsValInt )
                     {
                        // On a non-DUNS match, every id from here on that is not a matching DUNS
                        // id is deactivated, the matched one included, and the outer loop ends.
                        // Example with DUNS code 1: ids A (type 5, "X") and B (DUNS, "123456789")
                        // with sender "X" both end up inactive here.
                        for( ;i < ID.length; i++ )
                        {
                           if( !origSenderID.equals(ID[i].getExternalID()) || !(ID[i].getIDType() == dunsValInt) )
                           {
                              ID[i].setActive(false);
                           }
                           else
                           {
                              if( ID[i].getExternalID().length() == 9 )
                              {
                                 isIdAvailable = true;
                              }
                           }
                        }
                        // Without a matching nine-character DUNS id, the first nine-character DUNS
                        // id is activated and replaces the sender id. In the example, B becomes
                        // active and the sender id becomes "123456789".
                        if( !isIdAvailable )
                        {
                           for( int j = 0; j < ID.length; j++ )
                           {
                              if( ID[j].getIDType() == dunsValInt && ID[j].getExternalID().length() == 9 )
                              {
                                 EstdLog.log("-#####@- Setting up duns id", 8, "RosettaNet");
                                 origSenderID = ID[j].getExternalID();
                                 ID[j].setActive(true);
                                 j = ID.length;
                              }
                           }
                        }
                     }
                     else
                     {
                        // A DUNS match must be nine characters unless the validation-disabling
                        // setting is true. The break leaves any later ids with their current
                        // active state.
                        boolean gbiValidation = EstdConfig.getBooleanValue( "RosettaNet", "RosettaNet.disableGlobalBusinessIdentifier.validation", false );  
                        if( origSenderID.length() != 9 && !gbiValidation )
                        {
                           throw new RosettaNetException( "Provided Sender ID: '"+ origSenderID +"' does not match the allowed length of nine characters as specified by Rosettanet standard for DUNS Ids." );
                        }
                        break;
                     }
                  }// end of if( origSenderID.equals(ID[i].getExternalID()) )
                  else
                  {
                     // A non-matching id is deactivated, so ids that the walk passes over and that
                     // do not match are not used as active identifiers.
                     ID[i].setActive(false);
                  }
               }//end of for
            }//ID != null
            else
            {
               // Reached when the envelope has no original sender id; the identifier cannot be
               // built without one.
               throw new RosettaNetException( "Provided Sender ID is not available, Please check the configuration for Sender ID." );
            }
            EstdLog.log("-#####@- Updated Original Sender Id:"+origSenderID, 8, "RosettaNet");
            // A recognized conversation id is wrapped into a full conversation id using the
            // resolved sender id and role. Otherwise a new identifier is made from the sender id
            // and role.
            if( convID != null )
            {
               convID = Utils.createCIDFromPID(origSenderID, convID, role );
               myInstanceIdentifier = new InstanceIdentifier( convID );
            }
            else
            {
               myInstanceIdentifier = new InstanceIdentifier( origSenderID ,role );
            }
            rnRequest.setMyIdentifier( myInstanceIdentifier );
            // When the cache already knows this conversation, it records the same id as its
            // failure-notification id.
            MSCElements cache = ModelSessionCache.getModelSessionCache( myInstanceIdentifier.getConversationId(), false );
            if( cache != null )
            {
               cache.setNofConversationId( myInstanceIdentifier.getConversationId() );
               ModelSessionCache.updateCache( cache.getConversationId(), cache );
            }
         } // end of if( myInstanceIdentifier == null )
         // The envelope takes the local conversation id, whether it was given or just built.
         result.setConversationId( myInstanceIdentifier.getConversationId() );
         // The parts are replaced by the main envelope's raw parts before validation, so
         // validateBizDoc and changeAndSaveBizDoc work with the inbound stream.
         populateBizDoc( result, rnRequest.getMainBizDocEnvelop() );
         // check if it can be unknown
         validateBizDoc( result, rnRequest );
      }
      else if( env == null )
      {
         // Having no envelope at all is a recognition error, which receive reports as an unknown
         // document type.
         throw new RecognizePayloadException( RosettaNetModule.localize( "ESRN.000000.000014" ) );
      }
      else
      {
         // A non-envelope value fails through validateBizDoc's null check, with that method's own
         // message.
         validateBizDoc( null, null );
      }
      
      EstdLog.methodEnd( "RosettaNet", 8 );
      
      return result;
   }
   
   /**
    * Sends data on the wire using the transport specified in the trading partner agreement supplied
    * as part of the rosettaNetRequest.
    * 
    * <p> The ISDocument in the RosettaNet payload and the TPA is used to generate the headers. 
    * 
    * @param rosettaNetRequest Details of sending request: the payload, the TPA, the request context
    * and the instance identifiers.
    * @param rosettaNetResponse Response object to be filled by method and acts returns error details to the user.
    * 
    * @throws RosettaNetException Exception if there are any errors. If no transport module is found. 
    */
   public void send( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      Payload payload = rosettaNetRequest.getPayload();
      TradingPartnerAgreement tpa = rosettaNetRequest.getTradingPartnerAggrement();
      
      Transport transport = null;
      
      try
      {
         // Check validity of the payload.
         payload.checkValidity();
         // Validate the ISDocument with respect to the TPA.
         payload.validatePayload( tpa, pipeLine, true );
         // The transport is looked up by the TPA's fully qualified name only after the payload has
         // passed both checks.
         String transportName = tpa.getFullyQualifiedTransportName();
         transport = TransportRegistory.getRegistory().getTransport( transportName );
         if( transport == null )
         {
            throw new TransportNotFoundException();
         }
         // Invoke send on the transport.
         transport.send( rosettaNetRequest, rosettaNetResponse );
      }
      catch(RosettaNetException e)
      {
         // The failure is recorded as the failure reason before the finally block runs, so the
         // saved bizdoc carries it; the exception is wrapped once more.
         rosettaNetRequest.setFailureReason( e.getMessage() );
         throw new RosettaNetException( e );
      }
      finally
      {
         // Archive and Save to bizDoc.
         archiveAndSaveToBizDoc( rosettaNetRequest, rosettaNetResponse );
      }
      // Pull out the information from the response.
      rosettaNetResponse.checkFailures();
      // Check is sync.
      IData pipeline = rosettaNetRequest.getRequestContext();
      // After a successful send, a synchronous process has the network reply processed as an
      // inbound message. Otherwise the pipeline's isResponse flag is set to "false".
      if( tpa.getProcess().getSync() )
      {
         processSaveAndArchiveSynchronousResponse( rosettaNetRequest, rosettaNetResponse, transport, pipeline );
      }
      else
      {
         ValuesEmulator.put( pipeline, "isResponse", "false" );
      }
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Sends an exception using the transport of the trading partner agreement.
    * @param rosettaNetRequest
    * @param rosettaNetResponse
    * @param reason
    * @throws RosettaNetException
    */
   public void sendException( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse, String reason ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // Same pattern as send without the payload checks: the transport is found by TPA name,
      // failures are recorded, and the bizdoc is archived and saved in finally. processVersion is
      // then cleared in the request context, so a later bizdoc creation using that context falls
      // back to the TPA's version.
      TradingPartnerAgreement tradingPartnerAggrement = rosettaNetRequest.getTradingPartnerAggrement();
      String transportName = tradingPartnerAggrement.getFullyQualifiedTransportName();
      Transport transport = TransportRegistory.getRegistory().getTransport( transportName );
      if( transport == null )
      {
         throw new TransportNotFoundException();
      }
      
      try
      {
         transport.sendException( rosettaNetRequest, rosettaNetResponse, reason );
      }
      catch(RosettaNetException e)
      {
         rosettaNetRequest.setFailureReason( e.getMessage() );
         throw new RosettaNetException( e );
      }
      finally
      {
         // Archive and Save to bizDoc.
         archiveAndSaveToBizDoc( rosettaNetRequest, rosettaNetResponse );
         // Reset the process version in the request context.
         ValuesEmulator.put( rosettaNetRequest.getRequestContext(), "processVersion", null );
      }
      // Pull out the information from the response.
      rosettaNetResponse.checkFailures();
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Sends a PIP 0A1 failure notification.
    * @param rosettaNetRequest
    * @param rosettaNetResponse
    * @throws RosettaNetException
    */
   public void sendNOF( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      Payload payload = rosettaNetRequest.getPayload();
      // get the tpa.
      TradingPartnerAgreement tpa = rosettaNetRequest.getTradingPartnerAggrement();
      String processID = null;
      String duns =null;
      // The request's TPA must name both parties with internal ids. Each party's internal id is
      // then replaced by its corporate partner id when that is not null.
      if( tpa == null )
      {
         throw new RosettaNetInternalException( "The transport implementation should set TPA. This is an internal transport implementation error." );
      }
      // Update TPA
      TradingPartnerInfo sender = tpa.getSender();
      if( sender == null || sender.getInternalId() == null )
      {
         throw new RosettaNetInternalException( "The transport implementation should set TPA's sender information. This is an internal transport implementation error." );
      }

      TradingPartnerInfo receiver = tpa.getReceiver();
      if( receiver == null || receiver.getInternalId() == null )
      {
         throw new RosettaNetInternalException( "The transport implementation should set the TPA's receiver information. This is an internal transport implementation error." );
      }
      
      String internalId = null;
      try
      {
         internalId = sender.getCorporate().getPartnerID();
      }
      catch(Exception e)
      {
         throw new RosettaNetInternalException( "The transport implementation should set TPA's sender information. This is an internal transport implementation error." );
      }
      if( internalId != null )
         sender.setInternalId( internalId );
      
      try
      {
         internalId = receiver.getCorporate().getPartnerID();
      }
      catch(Exception e)
      {
         throw new RosettaNetInternalException( "The transport implementation should set TPA's receiver information. This is an internal transport implementation error." );
      }
      if( internalId != null )
         receiver.setInternalId( internalId );

      String processCode = null; 
      String processVersion = null; 
      String actionCode = null;
      String transportVersion = null;
      String senderFocalRole = null;
      String nofProcessVersion = null;
      String rootTag;
      String tpaId;
      try
      {
         processCode = tpa.getProcess().getProcessCode();
         processVersion = tpa.getProcess().getProcessVersion();
         actionCode = tpa.getProcess().getActionCode();
         transportVersion = tpa.getProcess().getTransportVersion();
         senderFocalRole = tpa.getProcess().getSenderFocalRole();
         
         // Process code, version and action code of the failing process are kept for the
         // ProcessIdentity. The process id comes from the local conversation id, and duns from the
         // sender's active external id.
         String convID = rosettaNetRequest.getMyIdentifier().getConversationId();
         processID  = Utils.extractPIDFromCID( convID, tpa);
         
         duns = sender.getActiveGlobalBusinessIdentifier().getExternalID();
         
         rootTag = "<InternalPip0A1FailureNotification>InternalNOF</InternalPip0A1FailureNotification>";
         tpaId = null;
      }
      catch(Exception e)
      {
         EstdLog.log( "TPA Process is null", 8, "RosettaNet" );
         throw new RosettaNetInternalException( "The transport implementation should set TPA's process information. This is an internal transport implementation error." );
      }
      
      String rootTagNof;
      String aggreementID;
      try
      {
         // A small internal notification document is recognized only to learn the document type
         // name of the internal NOF agreement, which is then loaded for its process version.
         Document doc = new Document( rootTag , null,  "UTF-8", false, true);
         IData idata = IDataFactory.create();
         ValuesEmulator.put( idata, "node", doc );
         Utils.executeService( "wm.tn.doc:recognize", idata );
         
         Object env = ValuesEmulator.get( idata, "bizdoc" );
         if( env!=null && env instanceof BizDocEnvelope )
         {
            tpaId = ((BizDocEnvelope)env).getDocType().getName();
         }
         
         if( tpaId == null)
         {
            EstdLog.log( "The input document is unknown." +
                         " Please ensure that the internal NOF document with root tag <InternalPip0A1FailureNotification> is defined in the " +
                         "'Trading partner console'->'Document Types'.", 8, "RosettaNet" );
            throw new RosettaNetInternalException( "The input document is unknown." +
                                                   " Please ensure that the internal NOF document with root tag <InternalPip0A1FailureNotification> is defined in the " +
                                                   "'Trading partner console'->'Document Types'." );
         }
         
         tpa = TradingPartnerAgreement.loadTPA( sender, receiver, tpaId );
         
         if( tpa == null )
         {
            EstdLog.log( RosettaNetModule.localize( "ESRN.000000.000036" ) +": PIP0A1 Internal NOF TPA" , 8, "RosettaNet" );
            // tpa not found exception.
            throw new TradingPartnerAgreementNotFoundException( "Check for following TPA: PIP0A1 Internal NOF TPA"  ); 
         }
         
         nofProcessVersion = tpa.getProcess().getProcessVersion();
         
         rootTagNof = "<Pip0A1FailureNotification>AdminNOF</Pip0A1FailureNotification>";
         // Fallback agreement id, kept when the administrator document below is not recognized as
         // an envelope.
         aggreementID = "PIP0A1vV02.00 Failure Notification Action Failure Report Administrator Document";
      }
      catch (WMDocumentException e)
      {
         throw new RosettaNetInternalException( "This is an internal transport implementation error. Document not formed"+ e.getLocalizedMessage() );
      }
      catch (IOException e)
      {
         throw new RosettaNetInternalException( "This is an internal transport implementation error."+ e.getLocalizedMessage() );
      }
      
      try
      {
         // The administrator document is recognized with the internal agreement's process version
         // and the original transport version. A recognized type name becomes the agreement id.
         Document doc = new Document( rootTagNof , null,  "UTF-8", false, true);
         IData idata = IDataFactory.create();
         ValuesEmulator.put( idata, "node", doc );
         IData tnParms = IDataFactory.create();
         if( nofProcessVersion == null )
         {
            EstdLog.log( "Please ensure to define PipInfo/ProcessVersion in Internal NOF Trading Partner Agreement", 8, "RosettaNet" );
            throw new RosettaNetInternalException( "Please ensure to define PipInfo/ProcessVersion in Internal NOF Trading Partner Agreement" );
         }
         ValuesEmulator.put( tnParms, "processVersion", nofProcessVersion );
         ValuesEmulator.put( tnParms, "transportVersion", transportVersion );
         ValuesEmulator.put( idata, "TN_parms", tnParms );
         Utils.executeService( "wm.tn.doc:recognize", idata );
         
         Object env = ValuesEmulator.get( idata, "bizdoc" );
         if( env!=null && env instanceof BizDocEnvelope )
         {
            aggreementID = ((BizDocEnvelope)env).getDocType().getName();
         }
      }
      catch (WMDocumentException e)
      {
         throw new RosettaNetInternalException( "This is an internal transport implementation error. Administrator Document not formed"+ e.getLocalizedMessage() );
      }
      catch (IOException e)
      {
         throw new RosettaNetInternalException( "This is an internal transport implementation error."+ e.getLocalizedMessage() );
      }
      
      // The agreement is loaded for the original parties and given those party objects, so the
      // corporate partner ids set above are used.
      tpa = TradingPartnerAgreement.loadTPA( sender, receiver, aggreementID );
      
      if( tpa == null )
      {
         EstdLog.log( RosettaNetModule.localize( "ESRN.000000.000036" ), 8, "RosettaNet" );
         // tpa not found exception.
         throw new TradingPartnerAgreementNotFoundException( "Check for the following TPA: " + aggreementID ); 
      }
      
      tpa.setSender( sender );
      tpa.setReceiver( receiver );
      
      // ProcessIdentity slots hold process code, process version, action code and the payload's
      // ProprietaryDocumentIdentifier; a missing value leaves its slot null.
      String[] processIdentity = new String[4];
      
      if(processCode != null)
         processIdentity[0] = processCode;
      if(processVersion != null)
         processIdentity[1] = processVersion;
      if(actionCode != null)
         processIdentity[2] = actionCode;
      IData resultIData = IDataFactory.create();
      Utils.queryIDataKey( payload.getISDocument(), "thisDocumentIdentifier", resultIData );
      IData docIdentifier = (IData)ValuesEmulator.get( resultIData, "thisDocumentIdentifier" );
      
      String payloadDocId = null;
      if( docIdentifier != null )
      {
         payloadDocId = Utils.convertNulls( ValuesEmulator.getString( docIdentifier, "ProprietaryDocumentIdentifier" ), null );
      }
      processIdentity[3] = payloadDocId;
      
      // set this on the specific transport.
      String transportName = tpa.getFullyQualifiedTransportName();
      Transport transport = TransportRegistory.getRegistory().getTransport( transportName );
      if( transport == null )
      {
         throw new TransportNotFoundException();
      }
      
      // The identity goes to the transport and the new TPA to the request before the payload is
      // checked and validated against that TPA.
      transport.setNofProcessIdentity( processIdentity );
      // set it back to request
      rosettaNetRequest.setTradingPartnerAggrement( tpa );
      
      payload.checkValidity();
      payload.validatePayload( tpa, pipeLine, true );
      
      try
      {
         // Invoke sendNof on the transport.
         transport.sendNof( rosettaNetRequest, rosettaNetResponse );
      }
      catch(RosettaNetException e)
      {
         rosettaNetRequest.setFailureReason( e.getMessage() );
         throw new RosettaNetException( e );
      }
      finally
      {
         // Conversation ID for Pip0A1.
         String conversationID = null;
         
         if( rosettaNetRequest.getTradingPartnerAggrement() != null && rosettaNetRequest.getTradingPartnerAggrement().getProcess() != null )
         {
            // The local conversation id becomes the failure-notification id built from duns, 0A1
            // plus the process id, and the receiver focal role, before the bizdoc is saved. For
            // example, process id P yields the process part 0A1P, which receive strips again.
            conversationID = Utils.createCIDFromPID(duns, "0A1"+processID , rosettaNetRequest.getTradingPartnerAggrement().getProcess().getReceiverFocalRole() );
            rosettaNetRequest.getMyIdentifier().setConversationId( conversationID );
         }
         // Archive and Save to bizDoc.
         archiveAndSaveToBizDoc( rosettaNetRequest, rosettaNetResponse );
      }
      // Pull out the information from the response.
      rosettaNetResponse.checkFailures();
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   public void sendReceiptAck( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // Instance Identifier.
      fillMyInstanceIdentifier( rosettaNetRequest );
      
      // Generate transport.
      TradingPartnerAgreement tradingPartnerAggrement = rosettaNetRequest.getTradingPartnerAggrement();
      
      // The signed flag and digest from the conversation cache were copied onto the local
      // identifier first; the rest follows sendException's pattern.
      String transportName = tradingPartnerAggrement.getFullyQualifiedTransportName();
      Transport transport = TransportRegistory.getRegistory().getTransport( transportName );
      if( transport == null )
      {
         throw new TransportNotFoundException();
      }
      
      try
      {
         transport.sendReceiptAcknowledgment( rosettaNetRequest, rosettaNetResponse );
      }
      catch(RosettaNetException e)
      {
         rosettaNetRequest.setFailureReason( e.getMessage() );
         throw new RosettaNetException( e );
      }
      finally
      {
         // Archive and Save to bizDoc.
         archiveAndSaveToBizDoc( rosettaNetRequest, rosettaNetResponse );
         // Reset the process version in the request context.
         ValuesEmulator.put( rosettaNetRequest.getRequestContext(),"processVersion", null );
      }
      
      // Pull out the information from the response.
      rosettaNetResponse.checkFailures();
      
      EstdLog.methodEnd( "RosettaNet", 8 );    
   }
   
   /**
    * Copies the conversation's signed flag, with "false" when the cache has none, and its response
    * digest, possibly null, into the local identifier. Does nothing without a payload, a payload
    * envelope or a cache entry.
    */
   private void fillMyInstanceIdentifier( RosettaNetRequest rosettaNetRequest )
   {
      if( rosettaNetRequest.getPayload() == null )
      {
         return;
      }
      BizDocEnvelope bizDocEnvelope = rosettaNetRequest.getPayload().getBizDocEnvelope();
      if( bizDocEnvelope == null )
      {
         return;
      }
      
      MSCElements modelSessionCache = ModelSessionCache.getModelSessionCache( bizDocEnvelope.getConversationId(), false );
      if( modelSessionCache != null )
      {
         InstanceIdentifier myInstanceIdentifier = rosettaNetRequest.getMyIdentifier();
         if( modelSessionCache.getIsMessageSigned() != null )
         {
            myInstanceIdentifier.put( "messageIsSigned", modelSessionCache.getIsMessageSigned() );
         }
         else
         {
            myInstanceIdentifier.put( "messageIsSigned", "false" );
         }
         
         if( modelSessionCache.getResponseMessageDigest() != null )
         {
            myInstanceIdentifier.put( "responseMessageDigest", modelSessionCache.getResponseMessageDigest() );
         }
         else
         {
            myInstanceIdentifier.put( "responseMessageDigest", null );
         }
      }
   }
   
   /**
    * Setter.
    * @param pipeLine
    */
   public void setPipeLine(IData pipeLine)
   {
      this.pipeLine = pipeLine;
   }
   
   /**
    * Sets the conversation id on the envelope and hands the envelope to a new process runtime
    * handle with the given synchronous flag.
    */
   private void startConversation( String conversationId, BizDocEnvelope bizDoc, boolean synchronous) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      bizDoc.setConversationId( conversationId );
      
      ProcessRunTimeHandle processRunTimeHandle = new ProcessRunTimeHandle( bizDoc, conversationId, synchronous );
      processRunTimeHandle.handleBizDoc();
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Internal validation method to validate the bizDoc.
    * @param bizDocEnvelope The BizDocEnvelop to validate.
    * @param rosettaNetRequest The request used when saving a failed document.
    * @throws RosettaNetException RosettaNetException with the failure reason.
    */
   private void validateBizDoc( BizDocEnvelope bizDocEnvelope, RosettaNetRequest rosettaNetRequest ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // Checks run in order: a null envelope, a missing or unknown type name, a missing internal
      // id and a non-XML document type. Each check after the null check first stores the document
      // through changeAndSaveBizDoc.
      if( bizDocEnvelope == null )
      {
         throw new RecognizePayloadException( RosettaNetModule.localize( "ESRN.000000.000012" ) );
      }

      String docName = null;
      if( bizDocEnvelope.getDocType() != null )
      {
         docName = bizDocEnvelope.getDocType().getName();
      }
      // Passes docName through Utils.convertNulls before the check, so the name is tested in the
      // form that helper returns.
      docName = Utils.convertNulls( docName, null ); 
      if( docName == null || docName.equalsIgnoreCase("unknown")  )
      {
         // Throw an unknown error.
         changeAndSaveBizDoc(bizDocEnvelope, rosettaNetRequest);
         throw new RecognizePayloadException( RosettaNetModule.localize( "ESRN.000000.000014", docName ) );
      }
      
      String documentId = bizDocEnvelope.getInternalId();
      if( Utils.convertNulls( documentId, null ) == null )
      {
         // Throw an error.
         changeAndSaveBizDoc(bizDocEnvelope, rosettaNetRequest);
         throw new RecognizePayloadException( RosettaNetModule.localize( "ESRN.000000.000013", docName ) );
      }
      
      // validate for XML doc.
      if( !(bizDocEnvelope.getDocType() instanceof XMLDocType) )
      {
         // throw an error.
         changeAndSaveBizDoc(bizDocEnvelope, rosettaNetRequest);
         throw new RecognizePayloadException( RosettaNetModule.localize( "ESRN.000000.000011", docName ) );
      }
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Looks up the TPA's transport, lets it verify the receipt acknowledgment, then runs
    * checkFailures; nothing is archived or saved here.
    */
   public void verifyAcknowledgement( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // Generate transport.
      TradingPartnerAgreement tradingPartnerAggrement = rosettaNetRequest.getTradingPartnerAggrement();
      
      String transportName = tradingPartnerAggrement.getFullyQualifiedTransportName();
      Transport transport = TransportRegistory.getRegistory().getTransport( transportName );
      if( transport == null )
      {
         throw new TransportNotFoundException();
      }
      
      // Verify the receipt acknowledgment.
      transport.verifyReceiptAcknowledgment( rosettaNetRequest, rosettaNetResponse );
      
      // Pull out the information from the response.
      rosettaNetResponse.checkFailures();
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Sends an exception on the wire.
    * @param rosettaNetRequest RosettaNetRequest
    * @param rosettaNetResponse RosettaNetResponse
    * @param reason Reason for sending exception.
    * @throws RosettaNetException RosettaNetException
    */
   private void sendReceiveException( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse, String reason ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      TradingPartnerAgreement tradingPartnerAggrement = rosettaNetRequest.getTradingPartnerAggrement();
      String transportName = tradingPartnerAggrement.getFullyQualifiedTransportName();
      TransportRegistory registry = TransportRegistory.getRegistory();
      Transport transport = null;
      // Without a registry or a transport name, the error is raised as a localized message that
      // carries the reason.
      if( registry == null || transportName == null )
      {
         throw new RosettaNetException( RosettaNetModule.localize( "ESRN.000000.000091", reason ) );
      }
      transport = TransportRegistory.getRegistory().getTransport( transportName );
      if( transport == null )
      {
         throw new TransportNotFoundException();
      }
      
      try
      {
         // For a synchronous process, sending-back is switched on before the exception goes out.
         if( tradingPartnerAggrement.getProcess() != null )
         {
            if( tradingPartnerAggrement.getProcess().getSync() )
               rosettaNetResponse.getNetworkTransport().setSendingBackResponse( true );  
         }
         transport.sendException( rosettaNetRequest, rosettaNetResponse, reason );
      }
      catch(RosettaNetException e)
      {
         rosettaNetRequest.setFailureReason( e.getMessage() );
         throw new RosettaNetException( e );
      }
      finally
      {
         // Archive and Save to bizDoc.
         archiveAndSaveExceptionToBizDoc( rosettaNetRequest, rosettaNetResponse );
         
         // The exception bizdoc is saved through the exception variant, which also lets the
         // transport fill in the exception content; processVersion is then cleared as in
         // sendException.
         ValuesEmulator.put( rosettaNetRequest.getRequestContext(), "processVersion", null );
      }
      
      // Pull out the information from the response.
      rosettaNetResponse.checkFailures();
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Internal method.
    * @param rosettaNetRequest RosettaNetRequest
    * @param rosettaNetResponse RosettaNetResponse
    * @throws RosettaNetException RosettaNetException
    */
   private void archiveAndSaveExceptionToBizDoc( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      // Same order as archiveAndSaveToBizDoc: the exception bizdoc is created and saved, then the
      // stream is archived as sent under its type name.
      String docType = createBizDocForSendingExceptionStream( rosettaNetRequest, rosettaNetResponse );
      
      archive(rosettaNetRequest, docType, true);
      
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
   
   /**
    * Create a BusinessDocument for the Rosetta net stream.
    * @param rosettaNetRequest The Rosettanet request.
    * @param rosettaNetResponse The Rosettanet response.
    * @throws RosettaNetException RosettaNetException
    */
   private String createBizDocForSendingExceptionStream( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      String docType = null;
      
      BizDocEnvelope bizDocEnvelope = null;
      try
      {
         TradingPartnerAgreement tpa = rosettaNetRequest.getTradingPartnerAggrement();
         
         if( pipeLine == null )
         {
            pipeLine = rosettaNetRequest.getRequestContext();
            if( pipeLine == null )
            {
               pipeLine = IDataFactory.create(); 
            }
         }
         
         // Unlike the normal send variant, TN_parms here holds only the process version.
         String processVersion = ValuesEmulator.getString( pipeLine, "processVersion" );
         
         if( Utils.convertNulls( processVersion, null ) == null ) 
         {
            processVersion = tpa.getProcess().getProcessVersion();
         }
         
         IData tnParms = IDataFactory.create();
         ValuesEmulator.put( tnParms, "processVersion", processVersion );
         ValuesEmulator.put( pipeLine, "TN_parms", tnParms );
         
         bizDocEnvelope = recognizePayload( rosettaNetRequest, new RosettaNetResponse() );
         
         // A streamed document gets a RosettaNet Object part that refers to the reservation by
         // storage type and reference rather than one read from its stream.
         if( rosettaNetRequest.isStreamLargeDocument() )
         {
            Reservation reservation = rosettaNetRequest.getRequestReservation();
            int size = (int)reservation.getReservationSize();
            
            BizDocContentPart contentPart = bizDocEnvelope.getContentPart( "RosettaNet Object" );
            
            if( contentPart != null )
            {
               contentPart.setMimeType( "application/xml" );
               contentPart.setLength(size);
               contentPart.setStorageType( "reservation" );
               contentPart.setStorageRef(reservation);
               contentPart.setPartIndex(0);

               bizDocEnvelope.replaceContentPart( "RosettaNet Object", contentPart );
            }
            else
            {
               bizDocEnvelope.addContentPart( "RosettaNet Object", 
                                              "application/xml", 
                                              0, 
                                              size ,
                                              "reservation",
                                              reservation
                                              );
            }
         }
         else
         {
            byte[] streamBytes = rosettaNetRequest.getStreamBytes();
            
            BizDocContentPart contentPart = bizDocEnvelope.getContentPart( "RosettaNet Object" );
            
            if( contentPart != null )
            {
               contentPart.setMimeType( "application/xml" );
               contentPart.setBytes( streamBytes );
               contentPart.setPartIndex( 0 );
               
               bizDocEnvelope.replaceContentPart( "RosettaNet Object", contentPart );
            }
            else if( streamBytes != null && streamBytes.length != 0 )
            {
               bizDocEnvelope.addContentPart( "RosettaNet Object", "application/xml", streamBytes, 0 );
            }
         }
         
         // The transport must be found here so it can fill the exception content. A missing
         // transport stops bizdoc creation, and the finally block still saves a recognized
         // envelope.
         String transportName = tpa.getFullyQualifiedTransportName();
         Transport transport = TransportRegistory.getRegistory().getTransport( transportName );
         if( transport == null )
         {
            throw new TransportNotFoundException();
         }
         
         try
         {
            // The envelope is put on the request before setReceiveExceptionContent, so the
            // transport works on it. A TransportException becomes RosettaNetException, which the
            // catch below logs.
            rosettaNetRequest.setMainBizDocEnvelop( bizDocEnvelope );
            transport.setReceiveExceptionContent( rosettaNetRequest );
         }
         catch(TransportException e)
         {
            throw new RosettaNetException(e);
         }
         
         // Party ids are set as in createBizDocForSendingStream, from the TPA as given.
         tpa.getSender().loadInternalId( tpa.getSender().getActiveGlobalBusinessIdentifier() );
         tpa.getReceiver().loadInternalId( tpa.getReceiver().getActiveGlobalBusinessIdentifier() );

         bizDocEnvelope.setSenderId( tpa.getSender().getInternalId() );
         bizDocEnvelope.setReceiverId( tpa.getReceiver().getInternalId() );

         bizDocEnvelope.setOriginalSenderId(tpa.getSender().getActiveGlobalBusinessIdentifier().getExternalID());
         bizDocEnvelope.setOriginalReceiverId(tpa.getReceiver().getActiveGlobalBusinessIdentifier().getExternalID());

         // adding the HTTP status code and status message, if available
         String responseCode = null;
         String status = null;
         HttpNetworkTransport httpTransport = null;
         if( rosettaNetResponse.getNetworkTransport() instanceof HttpNetworkTransport )
         {
            httpTransport = (HttpNetworkTransport)rosettaNetResponse.getNetworkTransport();
         }
         if( httpTransport != null)
         {
            responseCode = httpTransport.getStatus();
            status = httpTransport.getStatusMessage();
         }
         if( responseCode != null && !responseCode.equals(""))
         {
            bizDocEnvelope.addContentPart( "responseCode", "text/plain", responseCode.getBytes(), bizDocEnvelope.getContentParts().length );
         }
         if( status != null && !status.equals(""))
         {
            bizDocEnvelope.addContentPart( "status", "text/plain", status.getBytes(), bizDocEnvelope.getContentParts().length );
         }
         
         docType = bizDocEnvelope.getDocType().getName();
      }
      catch( RosettaNetException e)
      {
         EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
      }
      finally
      {
         // As with normal sends, a recognized envelope is saved even after a failure, with the
         // request's failure reason.
         if( bizDocEnvelope != null )
         {
            saveBizDoc(bizDocEnvelope, rosettaNetRequest.getFailureReason());
         }
      }
      
      EstdLog.methodEnd( "RosettaNet", 8 );
      
      return docType;
   }//end of createBizDocForSendingExceptionStream
   
   /** Updates the RosettaNet content part of the document from the request stream
    * and saves the BizDoc for failure documents in the Document Storage.
    * 
    * @param bizDoc The BizDocEnvelope to save.
    * @param rosettaNetRequest The request carrying the stream.
    */
   public void changeAndSaveBizDoc( BizDocEnvelope bizDoc, RosettaNetRequest rosettaNetRequest)
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      
      try
      {
         if( bizDoc != null)
         {
            // Updating the contentparts of the bizdoc based on the stream size 
            if( bizDoc.getContentParts() != null && bizDoc.getContentParts().length == 1 )
            {
               // Only an envelope with exactly one content part has its RosettaNet Object
               // rewritten from the request stream; with any other count it is saved as it is.
               if( rosettaNetRequest.isStreamLargeDocument() )
               {
                  Reservation reservation = rosettaNetRequest.getRequestReservation();
                  int size = (int)reservation.getReservationSize();
                  
                  BizDocContentPart contentPart = bizDoc.getContentPart( "RosettaNet Object" );
                  
                  if( contentPart != null )
                  {
                     contentPart.setMimeType( "application/xml" );
                     contentPart.setLength(size);
                     contentPart.setStorageType( "reservation" );
                     contentPart.setStorageRef(reservation);
                     contentPart.setPartIndex(0);
                     contentPart.setLargePart( true );
                     
                     bizDoc.replaceContentPart( "RosettaNet Object", contentPart );
                     bizDoc.setLargeDocument( true );
                  }
                  else
                  {
                     try
                     {
                        bizDoc.addLargeContentPart( "RosettaNet Object", "application/xml", 0, reservation.getInputStream(), size );
                        bizDoc.setLargeDocument( true );
                     }
                     catch(Exception e)
                     {
                        // A failure adding the large part is logged, and the envelope is saved
                        // without it.
                        EstdLog.log( e.getMessage(), 3, "RosettaNet", e );
                     }
                  }
               }
               else
               {
                  byte[] streamBytes = rosettaNetRequest.getStreamBytes();
                  
                  BizDocContentPart contentPart = bizDoc.getContentPart( "RosettaNet Object" );
                  
                  if( contentPart != null )
                  {
                     contentPart.setMimeType( "application/xml" );
                     contentPart.setBytes(streamBytes);
                     contentPart.setPartIndex( 0 );
                     
                     bizDoc.replaceContentPart( "RosettaNet Object", contentPart );
                  }
                  else
                  {
                     if( !(streamBytes == null || streamBytes.length == 0) )
                     {
                        bizDoc.addContentPart( "RosettaNet Object", "application/xml", streamBytes, 0 );
                     }
                  }
               }
            }
            
            // Errors from saving are logged and not rethrown, so validateBizDoc goes on to throw
            // its own recognition error.
            saveBizDoc(bizDoc, rosettaNetRequest.getFailureReason() );
         }   
      }
      catch(Exception e) 
      {
         EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
      }
      
      EstdLog.methodEnd( "RosettaNet", 8 );
      
      return;
   }
    
   /**
    * Archiving and saving the synchronous response.
    * @param rosettaNetRequest
    * @param rosettaNetResponse
    * @param transport
    * @param pipeline
    * @throws RosettaNetException
    */
   private void processSaveAndArchiveSynchronousResponse( RosettaNetRequest rosettaNetRequest, RosettaNetResponse rosettaNetResponse, Transport transport, IData pipeline ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      // The pipeline is marked as carrying a response up front; a RosettaNet failure below resets
      // it to "false".
      ValuesEmulator.put( pipeline, "isResponse", "true" );
      NetworkTransport networkTransport = rosettaNetResponse.getNetworkTransport();
      InputStream receivedStream = networkTransport.getRecivedStream();
      RosettaNetReservation rosettaNetReservation = new RosettaNetReservation();
      // Without a received stream there is nothing to process: the pipeline keeps isResponse as
      // "true" and the method returns.
      if( receivedStream != null )
      {
         // Replace the handle
         rosettaNetRequest.setInputStream( receivedStream );
         // The reply stream becomes the request's input and is replicated. A fresh main envelope
         // and send data handler wrap it as in receive, and an empty in-memory reply adds no part
         // and leaves the handler without bytes.
         rosettaNetRequest.replicateResources();
         
         // Create the BizDocEnvelope.
         BizDocEnvelope mainBizDocEnvelop = (BizDocEnvelope)BizDocEnvelope.create(); 
         if( rosettaNetRequest.isStreamLargeDocument() )
         {
            Reservation reservation = rosettaNetRequest.getRequestReservation();
            try
            {
               mainBizDocEnvelop.addLargeContentPart( "RosettaNet Object", "application/xml", 0, reservation.getInputStream(), (int)reservation.getReservationSize() );
            }
            catch(Exception e)
            {
               EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
            }
         }
         else
         {
            byte[] streamBytes = rosettaNetRequest.getStreamBytes();
            
            if( streamBytes != null && streamBytes.length != 0 )
            {
               mainBizDocEnvelop.addContentPart( "RosettaNet Object", "application/xml", streamBytes, 0 );
               rosettaNetReservation.setInputStreamBytes( streamBytes );
               rosettaNetReservation.setMemoryInputStream( new ByteArrayInputStream( streamBytes ) );
            }
         }
         rosettaNetRequest.setSendDataHandler( rosettaNetReservation );
         rosettaNetRequest.setMainBizDocEnvelop( mainBizDocEnvelop );
         
         try
         {
            // The reply is received and recognized, and its TPA is adjusted. The envelope is then
            // saved and archived as received before the reply is validated.
            transport.receive( rosettaNetRequest, rosettaNetResponse );
            
            // Recognize biz Document.
            BizDocEnvelope bizDocEnvelope = recognizePayload( rosettaNetRequest, rosettaNetResponse );
            
            // Update the trading partner Aggrement.
            TradingPartnerAgreement tpa = rosettaNetRequest.getTradingPartnerAggrement();
            
            // setSender gets the reloaded original sender and setReceiver the original receiver,
            // so the parties keep their sides, unlike the swap in receive.
            TradingPartnerInfo sender = tpa.getReceiver();
            TradingPartnerInfo receiver = TradingPartnerInfo.loadTradingPartnerInfo( tpa.getSender().getInternalId(), false );
            
            tpa.setSender(receiver);
            tpa.setReceiver(sender);
            
            tpa.populateBizDocEnvelope( bizDocEnvelope );
            
            // Save BizDoc.
            saveBizDoc( bizDocEnvelope, rosettaNetRequest.getFailureReason() );
            
            // Archive.
            String docType = bizDocEnvelope.getDocType().getName();
            
            // The archive protocol string is fixed rather than taken from the TPA, as archive
            // does.
            rosettaNetReservation = rosettaNetRequest.getSendDataHandler();
            if( rosettaNetReservation != null )
            {
               InstanceIdentifier instanceIdentifier = rosettaNetRequest.getMyIdentifier();
               String conversationId = instanceIdentifier.getConversationId();
               InputStream is = null;
               try
               {
                  is = rosettaNetReservation.getInputStream();
                  
                  // The archive protocol string is fixed to RNIF 2.0.
                  RosettaNetArchive rosettaNetArchive = new RosettaNetArchive(is, docType, conversationId, false, "RNIF 2.0");                       
                  rosettaNetArchive.archive(tpa);
               }
               catch( IOException e )
               {
                  EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
                  throw new RosettaNetIOException( e );
               }
               finally
               {
                  try
                  {
                     if( is != null )
                     {
                        is.close();
                     }
                  }
                  catch(Exception e)
                  {
                     EstdLog.log( e.getMessage(), 1, "RosettaNet", e );
                  }
               }
            }
            
            // Use the TPA from the model session cache, if available.
            MSCElements modelSessionCache = ModelSessionCache.getModelSessionCache( rosettaNetRequest.getMyIdentifier().getConversationId(), false );
            // The cached TPA replaces the one from the reply only when a cache entry exists and
            // holds one.
            if( modelSessionCache != null )
            {
               tpa = modelSessionCache.getTradingPartnerAggrement();
            }
            if( tpa != null )
            {
               rosettaNetRequest.setTradingPartnerAggrement( tpa );
            }
            // Validate received response.
            transport.validateReceive( rosettaNetRequest, rosettaNetResponse );
         }
         catch( RosettaNetException r )
         {
            // Parse and transport-validity failures are rethrown. Any other error is sent to the
            // partner as an exception through sendReceiveException and then rethrown.
            String error = null;
            String message = null;

            Object cause = r.getCause();
            
            ValuesEmulator.put( pipeline, "isResponse", "false" );
            if( (cause instanceof InvalidTransportException ) || ( cause instanceof RosettaNetMessageParseException ) )
            {
               message  = r.getMessage();
            }
            else
            {
               error  = r.getMessage();
            }
            
            if( error != null )
            {
               try
               {
                  rosettaNetResponse.setNetworkTransport( networkTransport );
               }
               catch(Exception e)
               {
                  throw new RosettaNetException(error);
               }
               
               sendReceiveException( rosettaNetRequest, rosettaNetResponse, error );
               
               throw new RosettaNetException(error);
            }
            
            if( message != null )
            {
               throw new RosettaNetException( message );
            }
         }
         // The reply's document is copied into the caller's pipeline only after the try block
         // completes without throwing.
         Payload payload = rosettaNetRequest.getPayload();
         payload.populateDocumentToPipeline(pipeline);
      }
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
    
   private void persistFailedDocuments( RosettaNetRequest rnRequest, Transport transport ) throws RosettaNetException
   {
      EstdLog.methodStart( "RosettaNet", 8 );
      BizDocEnvelope bizDocEnvelope = rnRequest.getMainBizDocEnvelop();
      
      // Nothing is stored when receive set no main envelope.
      if (bizDocEnvelope != null )
      {
         // updating sender and receiver if available
         if( rnRequest.getTradingPartnerAggrement() != null )
         {
            // Parties are crossed as in receive: the TPA's sender becomes the envelope's receiver.
            // Both the internal and the original id are set to the internal id.
            if( rnRequest.getTradingPartnerAggrement().getSender()!= null )
            {
               bizDocEnvelope.setReceiverId( rnRequest.getTradingPartnerAggrement().getSender().getInternalId() );
               bizDocEnvelope.setOriginalReceiverId(rnRequest.getTradingPartnerAggrement().getSender().getInternalId());
            }
            if( rnRequest.getTradingPartnerAggrement().getReceiver()!= null )
            {
               bizDocEnvelope.setSenderId( rnRequest.getTradingPartnerAggrement().getReceiver().getInternalId() );
               bizDocEnvelope.setOriginalSenderId(rnRequest.getTradingPartnerAggrement().getReceiver().getInternalId());
            }
         }
         else
         {
            // Setting Partner Id to value 000000000000000000000000, 
            // so that we can identify sender and receiver Ids are not recognised.
            bizDocEnvelope.setSenderId( "000000000000000000000000" );
            bizDocEnvelope.setReceiverId( "000000000000000000000000" );
         } 
         // A conversation id is copied only when the local identifier has one; otherwise the
         // envelope keeps whatever it had.
         if (rnRequest.getMyIdentifier() != null )
         {
            // updating conversation Id if available
            if( rnRequest.getMyIdentifier().getConversationId() != null )
            {
               bizDocEnvelope.setConversationId(rnRequest.getMyIdentifier().getConversationId());
            }
         }
         
         XMLDocType xmlDoc = new XMLDocType();
         
         if( transport != null )
         {
            String transportName = transport.getClass().getName();
            // The RNIF 1.1 transport class gives the RN11 document type and a transportVersion
            // part of RNIF 1.1. Any other transport, or none, gives the RN20 type with RNIF 2.0.
            if( transportName != null && transportName.equals( "com.wm.estd.rosettaNet.rnif11.RNIF11Transport" ) )
            {
               xmlDoc.setId( "RN11BizDocType----------" );
               xmlDoc.setDocType( "RN11BizDocType" );
               xmlDoc.setName( "RN11BizDocType" );
               bizDocEnvelope.addContentPart( "transportVersion", "text/plain", "RNIF 1.1".getBytes(), bizDocEnvelope.getContentParts().length );
            }//end of if
            else
            {
               xmlDoc.setId( "RN20BizDocType----------" );
               xmlDoc.setDocType( "RN20BizDocType" );
               xmlDoc.setName( "RN20BizDocType" );
               bizDocEnvelope.addContentPart( "transportVersion", "text/plain", "RNIF 2.0".getBytes(), bizDocEnvelope.getContentParts().length );
            }//end of else
         }//end of if 
         else
         {
            xmlDoc.setId( "RN20BizDocType----------" );
            xmlDoc.setDocType( "RN20BizDocType" );
            xmlDoc.setName( "RN20BizDocType" );
            bizDocEnvelope.addContentPart( "transportVersion", "text/plain", "RNIF 2.0".getBytes(), bizDocEnvelope.getContentParts().length );
         }//end of else
         // A fresh internal id is generated, so the failed document is stored under its own id.
         bizDocEnvelope.setInternalId(UniqueIDGenerator.get());
         
         // With the TPA missing, the placeholder partner ids make saveBizDoc mark the document
         // ERROR when status change is enabled; a failure reason set during receive has the same
         // effect.
         bizDocEnvelope.setDocType( xmlDoc );
         // save the document with failure reason.
         saveBizDoc( bizDocEnvelope, rnRequest.getFailureReason() );
      }// end of if( bizDocEnvelope != null)
      EstdLog.methodEnd( "RosettaNet", 8 );
   }
}
