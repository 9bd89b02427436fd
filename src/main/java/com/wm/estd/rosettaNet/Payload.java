/*
 * Holds one RosettaNet business payload in whichever form it arrives (IS document, XML node, XML
 * string, byte array or stream, file path, or tspace reservation) and converts between those forms
 * on demand. The two static factories fill a Payload from a service pipeline: one reads the
 * documents and bizEnv entries, the other reads plain inputs. The first factory then pulls content
 * out of the attached envelope when needed. Most readers (getInputStream, getRootNode,
 * createXmlNode, isLargeDocument) first call narrowDownToXmlNode, which derives a node and an IS
 * document from the first form present in a fixed order and then marks itself done. The recordName
 * field, set by populateDocumentToPipeline and validatePayload, makes that conversion run again
 * and bind the document to a namespace record.
 */
package com.wm.estd.rosettaNet;

import com.wm.app.b2b.server.UnknownServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.BasicIDataCodable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.exceptions.InvalidInputException;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.cache.MSCElements;
import com.wm.estd.rosettaNet.cache.ModelSessionCache;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.util.Values;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import wm.estd.common.util;

public class Payload{

	  /** Name of the root namespace for PIPs */
	  private static final String RN_PIPS_ROOT_NS  = "wm.b2b.rn.rec.PIPs";
	  
	  /** Name of the PIP Services package */
	  private static final String RN_PIPS_PACKAGE_NAME = "WmRNPips"; 
	  
	  /** Name of the Built in Doc Validation service */
	  private static final String DOC_VALIDATION_SERVICE = "pub.schema:validate";
	  /**
	   * Namespace name of the record that the next narrowDownToXmlNode call binds the payload to.
	   * While it is non-null, the done flag is ignored and the conversion runs again.
	   * validatePayload sets it just before createXmlNode and clears it right after.
	   */
	  private String recordName = null;
	  /**
	   * DTD name given to the IS-document-to-string conversion when narrowDownToXmlNode gets no
	   * DTD argument. That branch sets it back to null after use, so one value serves one
	   * conversion only.
	   */
	  public String dtdName = null;
	  
	  /** Default character encoding. */
	    private static final String DEFAULT_ENCODING = "UTF-8";
	  
	  /**
	   * Builds a payload from a processing pipeline. An IData under documents/Payload becomes the
	   * IS document, possibly replaced by the newest document in the envelope, and only its
	   * non-empty attachments are kept. A Reservation there becomes the large-document store.
	   * Without either, it falls back to the pipeline's node, then filePath and $reservation, then
	   * xmlString. extractFromBizDocIfRequired runs last in every case.
	   */
	  public static Payload extractPayloadFromDocument(IData pipeline) throws RosettaNetException{
		 
		  EstdLog.methodStart("RosettaNet",8);
		  Payload payload = new Payload();
		  boolean foundPayload = false;
		  // The envelope is optional. When bizEnv is absent or of another type, no envelope is
		  // kept and extractFromBizDocIfRequired later changes nothing.
		  Object bizDoc = ValuesEmulator.get(pipeline,"bizEnv");
		  if(bizDoc instanceof BizDocEnvelope){
			  BizDocEnvelope bizDocEnvelope = (BizDocEnvelope) bizDoc;
			  payload.setBizDocEnvelope(bizDocEnvelope);
			  
		  }
		
          IData documents = (IData)ValuesEmulator.get(pipeline,"documents");
          IData payloadDocument = null;
          int docCount = 0;
		  if(documents != null){
			  		Object obj = ValuesEmulator.get(documents,"Payload");
			  		if(obj instanceof IData){
			  			payloadDocument = (IData)ValuesEmulator.get(documents,"Payload");
			  			
			  			//Here we have to read document count from pipeline 
			  			try {
				  			// Counts the keys under ProcessData/PRTInternal/BizDocs/___bdid___,
				  			// taking each key as one business document of the conversation. A
				  			// missing level ends in an exception that is logged and leaves
				  			// docCount at zero, which switches off the latest-document lookup
				  			// below.
				  			IData processData = (IData)ValuesEmulator.get(pipeline,"ProcessData");
				  		    IData prtInternal = (IData)ValuesEmulator.get(processData,"PRTInternal");
				  			IData bizDocs = (IData)ValuesEmulator.get(prtInternal,"BizDocs");
				  			IData bdid = (IData)ValuesEmulator.get(bizDocs,"___bdid___");
				  			IDataCursor bdidCursor = bdid.getCursor();
				  			if(bdidCursor != null){
				  				while(bdidCursor.next()){
				  					docCount++;
				  				}			 
				  				bdidCursor.destroy();
				  			}	
			  			} catch (Exception e) {
			  				EstdLog.log("Unable to get the PRT pipeline data: " + e.getMessage(), 1, "RosettaNet", e);
			  			}
			  			
			  		  // The replacement only happens when this configuration switch (default true)
			  		  // is on and more than one document exists. For example, a docCount of 1
			  		  // keeps the pipeline's Payload document as it is.
			  		  boolean setLatestDoc = EstdConfig.getBooleanValue("RosettaNet","RosettaNet.PayloadDocument.SetLatestDocument", true);
						
				    if(setLatestDoc && docCount > 1)
				    {
				    	EstdLog.log("Payload bizDocEnvelope contains document:" + payload.getBizDocEnvelope().getDocType().getName());
				    	if (payloadDocument != null){			    		
				    		BizDocContentPart[] payloadPart = payload.getBizDocEnvelope().getContentParts();
				    		if(payloadPart != null){
				    			try{
				    				// Only envelopes with at least five content parts are
				    				// searched. The TPA's Process/TransportVersion picks the slot:
				    				// "1.1" reads part index 3, while any other value, or a
				    				// missing key that keeps "2.0", reads index 4. That part's
				    				// Bytes are decoded, parsed to a node and turned into the IS
				    				// document. Any failure on this path is logged, and the
				    				// pipeline document is used instead.
				    				if(payloadPart.length >4)
				    				{
				    					// find the rnif version to decide the location of the payload bytes
				    					String rnifVersion = "2.0";
				    					
				    		 	   	    IData tpa = (IData)ValuesEmulator.get(pipeline, "TPA");
				    		 	   	    IData process = (IData)ValuesEmulator.get(tpa, "Process");
				    		 	   	    
				    		 	   	    IDataCursor processCursor = process.getCursor();
				    		 	   	    if(processCursor.first("TransportVersion")) 
				    		 	   	    {
				    		 	   	       rnifVersion = (String) processCursor.getValue();
				    		 	   	    }
				    		 	   	    processCursor.destroy();
				    		 	   	    
				    		 	   	    IData payloadDoc = null;
				    		 	   	    if(rnifVersion.equals("1.1"))
				    		 	   	       payloadDoc = payloadPart[3];
				    		 	   	    else
				    		 	   		   payloadDoc = payloadPart[4];
				    		 	   	    
				    		 	   		IDataCursor cursor = payloadDoc.getCursor();
				    		 	   	    cursor.first("Bytes");
			    		 	   	        byte[] payloadVal = (byte[])cursor.getValue();
			    		 	   	        cursor.destroy();
				    		 	   	    
			    		 	   	        // The bytes are decoded as UTF-8, as elsewhere in this class.
			    		 	   	        String payloadStr = new String(payloadVal,DEFAULT_ENCODING);
			    		 	   	     
			    		 	   	        if(payloadStr != null)
			    		 	   	        {
			    		 	   	           	Node node = Utils.convertStringToNode(payloadStr);				    		 	   	        			    		 	   	        	
				    		 	   			if(node != null)
				    		 	   			{
				    		 	   				IData latestISDoc = Utils.convertNodeToDocument(node);
				    		 	   				if(latestISDoc != null){
				    		 	   					payload.setISDocument(latestISDoc);		    		 	   					
				    		 	   				}					
				    		 	   	        }
			    		 	   	        }  
				    				}
				    			}catch(Exception e)
				    			{
				    				EstdLog.log("Exception while reading & comparing bizDocEnvelope data");
				    				EstdLog.log(e.getMessage(),1, "RosettaNet", e);
				    			}
				    			
				    			
				    			
				    		}		    				    		
				    	
				    	}
				   }
			  			
			  			// Reached with no IS document when the latest-document lookup was skipped
			  			// or yielded nothing, so the pipeline's Payload document becomes the
			  			// fallback.
			  			if(payload.getISDocument() == null){
			  				EstdLog.log("Payload IS Document was not set somehow, setting now");
			  				payload.setISDocument(payloadDocument);
			  			}
			  			try {
							// Attachments are read from the Payload document first, and from the
							// pipeline's own Attachments entry only when that returns null. The
							// two passes first count and then copy the entries holding data, a
							// stream or a reservation id, so the array has no empty slots. For
							// example, three objects where only the middle one is empty give an
							// array of two, in their original order. A read failure becomes a
							// RosettaNetException.
							VirtualObject[] virtualObjects =  VirtualObjectFactory.readObject(payloadDocument,"Attachments",null,Attachment.class);
							if(virtualObjects == null){
								virtualObjects =  VirtualObjectFactory.readObject(pipeline,"Attachments","Attachments",Attachment.class);
							}
							if((virtualObjects != null) && (virtualObjects.length != 0) && (virtualObjects[0] instanceof Attachment)){
								int notNullCount = 0 ;
								for(int i = 0 ; i < virtualObjects.length ; i++){
									if((((Attachment)virtualObjects[i]).getData() != null) || (((Attachment)virtualObjects[i]).getStream() != null) || (((Attachment)virtualObjects[i]).getResvId() != null)){
										notNullCount ++;
									}
								}
								Attachment[] attachments = new Attachment[notNullCount];
								int attachmentCounter = 0;
								for(int i = 0 ; i < virtualObjects.length ; i++){
									if((((Attachment)virtualObjects[i]).getData() != null) || (((Attachment)virtualObjects[i]).getStream() != null) || (((Attachment)virtualObjects[i]).getResvId() != null)){
										attachments[attachmentCounter] = (Attachment)virtualObjects[i];
										attachmentCounter ++;
									}
								}
								payload.setAttachments(attachments);
							}
						} catch (VirtualObjectException e) {
							throw new RosettaNetException(e,e.getMessage());
						}
			  			foundPayload = true;
			  		}else if(obj instanceof Reservation){
			  			// A Reservation under Payload marks a large document; the IS document and
			  			// the attachments stay unset in that case.
			  			Reservation reservation = (Reservation)obj;
			  			payload.setReservation(reservation);
			  			foundPayload = true;
			  		}else if(obj != null){
			  			// The exception text carries the class name and the value of the
			  			// unexpected Payload entry.
			  			throw new UnknownPayloadTypeException(obj.getClass().getName() + ";Value="+ obj);
			  		}
		  }
		  
		  
		  // Also reached when documents is missing or has no Payload entry. A node wins over
		  // everything else. Otherwise the file path and the reservation are both taken, and the
		  // XML string only when there is no reservation. setFilePath throws InvalidInputException
		  // for a non-blank path that is not a regular file.
		  if(!foundPayload){
			  		Node xmlNode = null;
					try {
						// A node entry of another type fails this cast. The exception is logged,
						// and the case is handled as if there were no node.
						xmlNode = (Node)ValuesEmulator.get(pipeline,"node");
					}catch (Exception e) {
						EstdLog.log("Could not resolve node from the pipeline" + e.getMessage());
						xmlNode = null;
					}
					if(xmlNode != null){
							payload.setXmlNode(xmlNode);
					}else{
							String filePath = Utils.convertNulls((String)ValuesEmulator.get(pipeline,"filePath"),null);
							if(filePath != null){
								payload.setFilePath(filePath);
							}
							Reservation reservation = (Reservation)ValuesEmulator.get(pipeline,"$reservation");
							if(reservation != null){
								payload.setReservation(reservation);
							}else{
								String xmlString = Utils.convertNulls((String)ValuesEmulator.get(pipeline,"xmlString"),null);
								if(xmlString != null){
									payload.setXmlString(xmlString);
								}
							}
					}
				}
		  	payload.extractFromBizDocIfRequired();
	  		EstdLog.methodEnd("RosettaNet",8);
		  	return payload;
	  
	  }
	  
	  
	  
	  /**
	   * Builds a payload from a service's plain inputs: input becomes the IS document, and node,
	   * filePath, $reservation and xmlString are copied even when absent, so several forms can be
	   * set at once. A node entry that is not a Node is ignored. No envelope is attached and
	   * nothing is extracted; narrowDownToXmlNode later decides which form wins, in its fixed
	   * order.
	   */
	  public static Payload extractPayloadFromInput(IData pipeline){
		  	EstdLog.methodStart("RosettaNet",8);
		  	Payload payload = new Payload();
		  	IData isDocument = (IData)ValuesEmulator.get(pipeline,"input");
			Node xmlNode = null;
			Object obj = ValuesEmulator.get(pipeline,"node");
			if(obj instanceof Node){
				xmlNode = (Node)obj;
			}
			payload.setXmlNode(xmlNode);
			payload.setISDocument(isDocument);
			String filePath = Utils.convertNulls((String)ValuesEmulator.get(pipeline,"filePath"),null);
			payload.setFilePath(filePath);
			Reservation reservation = (Reservation)ValuesEmulator.get(pipeline,"$reservation");
			payload.setReservation(reservation);
			String xmlString = Utils.convertNulls((String)ValuesEmulator.get(pipeline,"xmlString"),null);
			payload.setXmlString(xmlString);
			EstdLog.methodEnd("RosettaNet",8);
		  	return payload;
	  }
	  
	 
	  	
    
    /**
     * The fields below hold the alternative forms of the payload. isNull treats the payload as
     * empty when the node, string, IS document, file path, reservation, stream and byte array are
     * all null; attachments and the envelope do not count.
     */
    private BizDocEnvelope bizDocEnvelope = null;
	private InputStream actualPayloadStream = null;
	private Attachment[] attachments = null;
	private byte[] dataBytes = null;
	private String filePath = null;
	private IData ISDocument = null;
	private Reservation reservation = null;
	private Node xmlNode;
	private String xmlString = null;
	  
	  /**
	   * Checks if attachments are valid
	   *
	   */
	  public void checkAttachmentsValidity() throws RosettaNetException{
		  EstdLog.methodStart("RosettaNet",8);
		  if(attachments != null){
			  // A null array passes. Otherwise the first attachment whose check throws ends the
			  // loop, so later attachments are not checked.
			  for(int i = 0 ; i < attachments.length ; i++){
				  Attachment attachement = attachments[i];
				  attachement.checkValidaty();
			  }
		  }
		  EstdLog.methodEnd("RosettaNet",8);
	  }
	  
	  /**
	   * This method checks the validity of the payload, specially the null case
	   *
	   */
	  public void checkValidity() throws RosettaNetException{
		  EstdLog.methodStart("RosettaNet",8);
		  // An empty payload fails with PayloadCannotBeNullException before the attachments are
		  // looked at.
		  if(isNull()){
			  	throw new PayloadCannotBeNullException("sending");
			  	
		  }
		  checkAttachmentsValidity();
		  EstdLog.methodEnd("RosettaNet",8);
	  }

	  
	  public Node createXmlNode() throws RosettaNetException{
		  EstdLog.methodStart("RosettaNet",8);
		  // A payload held only as a reservation matches no conversion branch and gets no node, so
		  // the returned node can be null.
		  narrowDownToXmlNode();
		  EstdLog.methodEnd("RosettaNet",8);
		  return getXmlNode();
	  }
	  
	
	/**
	 * Fills the payload from the attached envelope when the payload is still empty, or when the
	 * envelope's Payload part is stored as a Reservation or a BasicIDataCodable, whose reservation
	 * is then recorded. A byte[] storage ref is used only in the empty case. With no envelope
	 * nothing changes.
	 */
	private void extractFromBizDocIfRequired() throws RosettaNetException{
		EstdLog.methodStart("RosettaNet",8);
		BizDocContentPart payloadContentPart = null;
		if (bizDocEnvelope != null) {
			payloadContentPart = bizDocEnvelope
					.getContentPart("Payload");	
		}
		Object storageRef = null;
		if(payloadContentPart != null){
			storageRef = payloadContentPart.getStorageRef();
		}
		
		if((bizDocEnvelope != null ) && (isNull() || ((storageRef != null)&&((storageRef instanceof Reservation) || (storageRef  instanceof BasicIDataCodable))))){
			if(payloadContentPart != null){
				if(storageRef instanceof Reservation){
					Reservation reservation = (Reservation)storageRef;
                  setReservation(reservation);
				}else if(storageRef instanceof byte[]){
				   byte[] dataBytes = (byte[]) storageRef;				
				   // setActualPayloadStream may move the bytes into a reservation. The bytes are
				   // also kept in dataBytes for the blank-stream fallback in narrowDownToXmlNode.
				   setActualPayloadStream(new ByteArrayInputStream(dataBytes));
				   setDataBytes(dataBytes);
				}else if (storageRef instanceof BasicIDataCodable) {
					// The codable storage ref carries a data record whose filename points at the
					// stored file. The part before "DocRes.dat" is cut after its last path
					// separator, and the rest is looked up as a reservation id in the current
					// ReservationAgent. A prefix with no separator gives index -1 and is used
					// whole, a separator at index 0 skips the lookup, and an unknown id leaves the
					// reservation unchanged.
					IData data = ((BasicIDataCodable) storageRef).getIData();
					IDataCursor cur = data.getCursor();
					if (cur.first("data")) {
						IData resvData = (IData) cur.getValue();
						if (resvData != null) {
							String filename = ValuesEmulator.getString(resvData,
									"filename");
							if (filename != null) {
								// the reservation id is the folder name in front of the reservation file
								String filenamesplit = filename
										.split("DocRes.dat")[0];
										if(filenamesplit != null){
											int index = filenamesplit.lastIndexOf(File.separator);
											if(index != 0){
												
												String resvID = filenamesplit.substring(index+1);
												
												if (resvID != null) {
													Reservation reservation = ReservationAgent.current()
															.getReservation(resvID);
													if (reservation != null) {
														setReservation(reservation);
													}
												}
										}						
									
								}

							}
						}
					}
					cur.destroy();
				} else {
					// For any other storage, the part's content is read, and only byte content is
					// used. An IOException is logged and rethrown as RosettaNetIOException.
					Object content = null;
					try {
						
						content =  payloadContentPart.getContent();
						if (content instanceof byte[]) {
							byte[] dataBytes = (byte[]) content;
							setActualPayloadStream(new ByteArrayInputStream(dataBytes));
							setDataBytes(dataBytes);	

						} 
					} catch (java.io.IOException e) {
						EstdLog.log(e.getMessage(), 1,
								"RosettaNet", e);
						throw new RosettaNetIOException(e);
					}				
					
				}
		}else {
			// No payload content part: fall back to the envelope content, then to the xmldata part
			byte[] dataBytes = bizDocEnvelope.getContent();
			if(dataBytes != null){
				setActualPayloadStream(new ByteArrayInputStream(dataBytes));
				setDataBytes(dataBytes);
			}else{
				// payloadContentPart is null here, so the xmldata part is tried. Its storage ref
				// is handled like the Payload part's: a Reservation is used directly, a codable
				// ref goes through the filename-derived reservation id, and anything else is
				// ignored.
				if (bizDocEnvelope != null) {
					payloadContentPart = bizDocEnvelope
							.getContentPart("xmldata");	
				}
				Object largeDocStorageRef = null;
				if(payloadContentPart != null){
					largeDocStorageRef = payloadContentPart.getStorageRef();
					if((largeDocStorageRef != null)&&((largeDocStorageRef instanceof Reservation) || (largeDocStorageRef  instanceof BasicIDataCodable))){
						if(largeDocStorageRef instanceof Reservation){
							Reservation reservation = (Reservation)largeDocStorageRef;
							setReservation(reservation);
						} else if (largeDocStorageRef instanceof BasicIDataCodable) {
							IData data = ((BasicIDataCodable) largeDocStorageRef)
									.getIData();
							IDataCursor cur = data.getCursor();
							if (cur.first("data")) {
								IData resvData = (IData) cur.getValue();
								if (resvData != null) {
									String filename = ValuesEmulator.getString(
											resvData, "filename");
									if (filename != null) {
										String filenamesplit = filename
												.split("DocRes.dat")[0];
												if(filenamesplit != null){
													int index = filenamesplit.lastIndexOf(File.separator);
													if(index != 0){														
														String resvID = filenamesplit.substring(index+1);														
														if (resvID != null) {
															Reservation reservation = ReservationAgent.current()
																	.getReservation(resvID);
															if (reservation != null) {
																setReservation(reservation);
															}
														}
												}						
											
										}

									}
								}
							}
							cur.destroy();
						}
					}
			}
		}
	}
	  }
		EstdLog.methodEnd("RosettaNet",8);
	}


	

/**
	 * @return Returns the actualPayloadStream.
	 */
	public InputStream getActualPayloadStream() {
		return actualPayloadStream;
	}



	/**
	 * @return Returns the attachments.
	 */
	public Attachment[] getAttachments() {
		return attachments;
	}



	/**
	 * @return Returns the bizDocEnvelope.
	 */
	public BizDocEnvelope getBizDocEnvelope() {
		return bizDocEnvelope;
	}



	/**
	 * @return Returns the dataBytes.
	 */
	public byte[] getDataBytes() {
		return dataBytes;
	}



	/**
	 * @return Returns the filePath.
	 */
	public String getFilePath() {
		return filePath;
	}



	/**
	 * A stream that is already set is returned without narrowing. Otherwise the conversion runs
	 * first, since a file path can become a reservation there. Then the reservation's stream is
	 * returned, or else the UTF-8 bytes of the XML string, or null when neither exists.
	 */
	public InputStream getInputStream() throws RosettaNetException{
		EstdLog.methodStart("RosettaNet",8);
		if(actualPayloadStream != null){
			EstdLog.methodEnd("RosettaNet",8);
			return actualPayloadStream;
		}
		narrowDownToXmlNode();
		if(reservation != null){
			try {
				EstdLog.methodEnd("RosettaNet",8);
				return reservation.getInputStream();
			} catch (IOException e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
				throw new RosettaNetIOException(e);
			}
		}else if(xmlString != null){
			EstdLog.methodEnd("RosettaNet",8);
            try
            {
				return new ByteArrayInputStream(xmlString.getBytes(DEFAULT_ENCODING));
			}
			catch (UnsupportedEncodingException e)
			{
				EstdLog.log(RosettaNetModule.localize("ESRN.000000.000082", DEFAULT_ENCODING),1, "RosettaNet", e);
				throw new RosettaNetException(e);
			}
		}
		EstdLog.methodEnd("RosettaNet",8);
		return null;
	}
	
	/**
	 * @return Returns the iSDocument.
	 */
	public IData getISDocument() {
		return ISDocument;
	}
	/**
	 * @return Returns the reservation.
	 */
	public Reservation getReservation() {
		return reservation;
	}
	/**
	 * @return Returns the xmlNode.
	 */
	public Node getXmlNode() {
		return xmlNode;
	}
	/**
	 * @return Returns the xmlString.
	 */
	public String getXmlString() {
		return xmlString;
	}


	/**
	 * This API tells is the payload is a large document
	 * @return boolean, true, if it is large document, false otherwise
	 * @throws RosettaNetException
	 */
	public boolean isLargeDocument() throws RosettaNetException{
		EstdLog.methodStart("RosettaNet",8);
		narrowDownToXmlNode();
		// A reservation marks the payload as large, whether it came from the pipeline, from the
		// envelope or from a file that RosettaNetReservation stored. Narrowing first lets a file
		// path turn into one.
		boolean result = reservation != null;
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}



	/**
	 * Use this API to check if a payload is null.
	 * Payload is a value object, which stores a data internally
	 * in one of several forms.
	 * @return true, if none of the internal forms holds data
	 */
	public boolean isNull(){
		EstdLog.methodStart("RosettaNet",8);
		boolean result = false;
		if( (getXmlNode() == null) 
			&& (getXmlString() == null ) 
			&& (getISDocument() == null) 
			&& (getFilePath() == null) 
			&& (getReservation() == null) 
			&& (getActualPayloadStream() == null) 
			&& (getDataBytes() == null) 
				){
			
			
			result = true;
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}



	/**
	 * Set at the end of each full conversion. Together with a null recordName, it makes later
	 * narrowDownToXmlNode calls return at once, so the forms are derived only once unless a record
	 * binding is requested.
	 */
	private boolean narrowDownDone = false;  
	  
	private void narrowDownToXmlNode() throws RosettaNetException{
		narrowDownToXmlNode(null);
	}
	  
	/**
	 * Derives the node and the IS document from the first form found, in this order: stream, IS
	 * document, node, byte array, envelope with XML string, XML string, file path. Each branch
	 * sets xmlNode and then either binds it to recordName through the documentToRecord service or
	 * converts it to a plain IS document. The binding is skipped when the record's root field
	 * already has a prefix or the payload is a reservation, which leaves the IS document as it
	 * was.
	 */
	private void narrowDownToXmlNode(String dtd) throws RosettaNetException{
		EstdLog.methodStart("RosettaNet",8);
		if(narrowDownDone && recordName == null){
			EstdLog.methodEnd("RosettaNet",8);
			return;
		}
		//When the payload is set from the service itself, then try to first use Actual payload stream
		if(actualPayloadStream != null ){
			try {
				String newXMLString = null;
				// Reading the stream consumes it, so a fresh stream over the bytes read takes its
				// place; dataBytes stays as the fallback when the stream yields only blank text.
				byte[] streamBytes = Utils.readStream(getActualPayloadStream());
				actualPayloadStream = new ByteArrayInputStream(streamBytes);
				newXMLString = new String(streamBytes,DEFAULT_ENCODING);
				// Only non-blank stream text replaces xmlString. When xmlString is still null and
				// dataBytes exist, their text is used instead. For example, an empty stream with
				// held bytes yields the bytes' text, while with no bytes xmlString keeps any
				// earlier value.
				if( newXMLString != null && !newXMLString.trim().equalsIgnoreCase("")){
					xmlString = newXMLString;
				}
				if (dataBytes != null && (Utils.convertNulls(xmlString, null) == null)) {
					xmlString = new String(dataBytes,DEFAULT_ENCODING);
				}
			} catch (IOException e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
				throw new RosettaNetIOException(e);
			}
			setXmlNode(Utils.convertStringToNode(xmlString));
			if(recordName != null){
				if(!isNSDeclsPresent(getXmlNode(), recordName) && getReservation() == null){
					IData in = IDataFactory.create();
					ValuesEmulator.put(in, "node",getXmlNode());
					ValuesEmulator.put(in, "recordName",recordName);
					
					Utils.executeService("wm.estd.common.util:documentToRecord", in);
					setISDocument(ValuesEmulator.getValues(in,"boundNode"));
				}
			}else{
				setISDocument(Utils.convertNodeToDocument(getXmlNode()));
			}
		//When the payload is set from the service itself, then try to use xmlString other IS document	
		}else if (getISDocument() != null){
			if(recordName !=null && getXmlNode()!=null){
				if(!isNSDeclsPresent(getXmlNode(), recordName) && getReservation() == null){	
					IData in = IDataFactory.create();
					ValuesEmulator.put(in, "node",getXmlNode());
					ValuesEmulator.put(in, "recordName",recordName);
					Utils.executeService("wm.estd.common.util:documentToRecord", in);
					setISDocument(ValuesEmulator.getValues(in,"boundNode"));
				}
			}else if(getXmlNode()!=null){
				setISDocument(Utils.convertNodeToDocument(getXmlNode()));
			}
			//Set namespace decls from the trading partner agreement of the conversation.
			IData isDocData = getISDocument();
			Object nsDecls = null;
			MSCElements mCache = null;
			// The namespace declarations come from the TPA cached in ModelSessionCache under the
			// envelope's conversation id. Without an envelope or a cached process, none are added
			// and no NS folder is known. The static util.nsDecls is cleared only when declarations
			// were found.
			if(bizDocEnvelope!=null){
				mCache = ModelSessionCache.getModelSessionCache(bizDocEnvelope.getConversationId(), false);
				if(mCache!=null && mCache.getTradingPartnerAggrement()!=null
						&& mCache.getTradingPartnerAggrement().getProcess()!=null){
					nsDecls = mCache.getTradingPartnerAggrement().getProcess().getNSDecls();
				}
			}
			if(nsDecls!=null){
				ValuesEmulator.put(isDocData, "nsDecls", nsDecls);
				//reset these big nsDecls
				util.nsDecls = null;
			}
			// Without a record name, the XML string is regenerated from the IS document using the
			// dtd argument, or else dtdName, and the TPA's NS folder. With a record name, the
			// existing xmlString is reparsed instead. dtdName is cleared either way.
			if(recordName == null){
				String nsFolder = null;
				if(mCache!=null && mCache.getTradingPartnerAggrement()!=null
						&& mCache.getTradingPartnerAggrement().getProcess()!=null){
					nsFolder = mCache.getTradingPartnerAggrement().getProcess().getNSFolder();
				}
				xmlString = Utils.convertIsDocumentToString(isDocData,dtd != null ? dtd : dtdName,nsFolder); 
			}
			dtdName = null;
			setXmlNode(Utils.convertStringToNode(xmlString));
		}else if (getXmlNode() != null){
			// The node is serialised to xmlString first, so the string form matches the node
			// before the IS document is derived from it.
			xmlString = Utils.convertNodeToString(getXmlNode());
			if(recordName != null){
				if(!isNSDeclsPresent(getXmlNode(), recordName) && getReservation() == null){
					IData in = IDataFactory.create();
					ValuesEmulator.put(in, "node",getXmlNode());
					ValuesEmulator.put(in, "recordName",recordName);
					Utils.executeService("wm.estd.common.util:documentToRecord", in);
					setISDocument(ValuesEmulator.getValues(in,"boundNode"));
				}
			}else{
				setISDocument(Utils.convertNodeToDocument(getXmlNode()));
			}
		}else if (getDataBytes() != null){
			try {
				xmlString = new String(getDataBytes(),DEFAULT_ENCODING);
			} catch (UnsupportedEncodingException e) {
				EstdLog.log(RosettaNetModule.localize("ESRN.000000.000082", DEFAULT_ENCODING),1, "RosettaNet", e);
				xmlString = new String(getDataBytes()); 
			}
			setXmlNode(Utils.convertStringToNode(xmlString));
			if(recordName != null){
				if(!isNSDeclsPresent(getXmlNode(), recordName) && getReservation() == null){
					IData in = IDataFactory.create();
					ValuesEmulator.put(in, "node",getXmlNode());
					ValuesEmulator.put(in, "recordName",recordName);
					Utils.executeService("wm.estd.common.util:documentToRecord", in);
					setISDocument(ValuesEmulator.getValues(in,"boundNode"));
				}
			}else{
				setISDocument(Utils.convertNodeToDocument(getXmlNode()));
			}
		}else if (bizDocEnvelope != null && xmlString != null){
			try {
				BizDocContentPart bizDocPart = bizDocEnvelope
						.getContentPart("xmldata");
				if (bizDocPart != null && !bizDocPart.isLargePart()) {
					String newXMLString = new String(bizDocPart.getBytes(),DEFAULT_ENCODING);
					if( newXMLString != null && !newXMLString.trim().equalsIgnoreCase("")){
						xmlString = newXMLString;
					}
					if (dataBytes != null && (Utils.convertNulls(xmlString, null) == null)) {
						xmlString = new String(dataBytes,DEFAULT_ENCODING);
					}
				}
			} catch (IOException e) {
				EstdLog.log(e.getMessage(), 1,"RosettaNet", e);
				throw new RosettaNetIOException(e);
			}
			setXmlNode(Utils.convertStringToNode(xmlString));
			if (recordName != null) {
				if (!isNSDeclsPresent(getXmlNode(), recordName) && getReservation() == null) {
					IData in = IDataFactory.create();
					ValuesEmulator
							.put(in, "node", getXmlNode());
					ValuesEmulator.put(in, "recordName",
							recordName);

					Utils.executeService("wm.estd.common.util:documentToRecord", in);
					setISDocument(ValuesEmulator.getValues(in,"boundNode"));
				}
			} else {
				setISDocument(Utils.convertNodeToDocument(getXmlNode()));
			}
		}else if (getXmlString() != null){
			setXmlNode(Utils.convertStringToNode(getXmlString()));
			if(recordName != null){
				if(!isNSDeclsPresent(getXmlNode(), recordName) && getReservation() == null){
					IData in = IDataFactory.create();
					ValuesEmulator.put(in, "node",getXmlNode());
					ValuesEmulator.put(in, "recordName",recordName);
					Utils.executeService("wm.estd.common.util:documentToRecord", in);
					setISDocument(ValuesEmulator.getValues(in,"boundNode"));
				}
			}else{
				setISDocument(Utils.convertNodeToDocument(getXmlNode()));
			}
		}else if (getFilePath() != null){
			// The file is read through RosettaNetReservation, which either stores it as a
			// reservation or hands back an in-memory stream. The file stream is closed in every
			// case, and a missing file becomes RosettaNetIOException. A reservation result leaves
			// no node or IS document.
			File filePath = new File(getFilePath());
			RosettaNetReservation rosettaNetReservation = new RosettaNetReservation();
            FileInputStream fileInputStream = null;
            try
            {
                fileInputStream = new FileInputStream(filePath);
                rosettaNetReservation.createReservationIfRequired(fileInputStream);
                Reservation reservation = rosettaNetReservation.getReservation();
                if(reservation != null){
                    setReservation(reservation); 
                }else{
                    setActualPayloadStream(rosettaNetReservation.getMemoryInputStream());
                }
            }
            catch (FileNotFoundException e)
            {
                EstdLog.log(e.getLocalizedMessage(), 1,"RosettaNet",e);
                throw new RosettaNetIOException(e);
            }
            finally
            {
                if(fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    }
                    catch (Exception e)
                    {
                        EstdLog.log(e.getMessage(), 1,"RosettaNet",e);
                    }
                }
            }
			// the file's content held in memory is normalised as a stream payload is
			if(actualPayloadStream != null){
				// The recursive call passes the same guard, because neither the flag nor
				// recordName has changed, and it takes the stream branch first.
				narrowDownToXmlNode(dtd);
			}
		}
		narrowDownDone = true;
		EstdLog.methodEnd("RosettaNet",8);
	}
	  
	/**
	 * With a TPA in the pipeline, its DTD and NS folder lead to the record under
	 * packages/WmRNPips/ns whose name starts with the root element name. Finding it sets
	 * recordName, so the following narrowDownToXmlNode rebinds the IS document to that record; any
	 * error in this lookup is only logged. Only when a root element exists does the resulting
	 * document replace Payload and Attachments under documents and also get put as userDocument.
	 */
	public void populateDocumentToPipeline(IData pipeline) throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);
		IData documents = Utils.createIDDocumentIfNotPresent(pipeline,"documents");
		try{
			  TradingPartnerAgreement tpa = TradingPartnerAgreement.getTPAFromPineLine(pipeline,"TPA");
			  if( tpa != null){
				  	
				  	String nsFolder = Utils.convertNulls(tpa.getProcess().getNSFolder(),null);
				  	String docName = "";
				  	dtdName = tpa.getProcess().getDTD();
				  	if(dtdName != null){
				  		docName = getRootNode(tpa.getProcess().getDTD());
				  	}
				  	else
				  		docName = getRootNode();
				  	// May require Changing the following to agreementId, if a different naming policy followed
				  	if(nsFolder != null){
					  	// For example, the NS folder "a.b" gives the path
					  	// packages/WmRNPips/ns/a/b, which is searched recursively for the root
					  	// element name.
					  	String path = "packages/" + RN_PIPS_PACKAGE_NAME + 
						  	"/ns/" + nsFolder.replace('.','/');
					 	File filePathToLookAt = new File(path);
					  	if(docName != null){
					  		recordName = searchForFolderUnder(filePathToLookAt, docName, tpa.getProcess().getProcessCode());
					  	}
				  	}
				  	
			  }
		}catch(Exception e){
			EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
		}
		narrowDownToXmlNode();
        String rootNode = getRootNode();
        IData payloadDocument = getISDocument();
        if(rootNode != null){
        		ValuesEmulator.remove(documents,"Payload");
				ValuesEmulator.remove(documents,"Attachments");
				ValuesEmulator.put(documents,"Payload",payloadDocument);
				ValuesEmulator.put(pipeline,"userDocument",payloadDocument);
				Attachment[] attachments = getAttachments();
				if(attachments!=null){
					try {
						new VirtualObjectFactory(documents).writeObject("Attachments", "Attachments", attachments,true);
					} catch (VirtualObjectException e) {
						EstdLog.log(e.getMessage(), 1, "RosettaNet",e);   
						throw new RosettaNetException(e);
					}
		
				}
			}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public String getRootNode() throws RosettaNetException{
		return getRootNode(null);
	}
	
	public String getRootNode(String dtdName) throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);
		narrowDownToXmlNode(dtdName);
		IData payloadDocument = getISDocument();
		if(payloadDocument != null){
			// Leading keys that start with '@' are skipped, so keys "@version" then "Order" return
			// "Order". The result is null when no IS document could be derived.
			IDataCursor cursor = payloadDocument.getCursor();
			cursor.first();
			String rootNode = cursor.getKey();
			// skip attribute keys
			while(rootNode.charAt(0) == '@'){
				cursor.next();
				rootNode = cursor.getKey();
			}
			cursor.destroy();
			EstdLog.methodEnd("RosettaNet", 8);
			return rootNode;
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return null;
	}
	
	/**
	 * Writes the payload to the request or response archive folder.
	 * 
	 * @param conversationId
	 * @param tpa
	 * @param isRequest
	 */
	public void save(String conversationId,TradingPartnerAgreement tpa,boolean isRequest){
		EstdLog.methodStart("RosettaNet", 8);
		// The archive file is named RN_ plus the conversation id, under request or response, and
		// an existing file is overwritten. Any failure, including a conversion error inside
		// getInputStream, is logged and not thrown, and both streams are closed.
		File file = new File("packages/WmRosettaNet/archive/" + (isRequest? "request" : "response") +"/RN_"+conversationId );
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		InputStream inputStream = null;
		try {
			fos = new FileOutputStream(file);
			inputStream = getInputStream();
			Utils.writeStream(inputStream, fos);
		} catch (Exception e) {
			EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
				}
			}
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
				}
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	/**
	 * @param actualPayloadStream The actualPayloadStream to set.
	 */
	public void setActualPayloadStream(InputStream actualPayloadStream) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		// Every stream set here goes through RosettaNetReservation. The reservation field is
		// overwritten with its result, and the stream kept is its in-memory stream rather than the
		// one passed in.
		RosettaNetReservation rosettaNetReservation = new RosettaNetReservation();
		rosettaNetReservation.createReservationIfRequired(actualPayloadStream);
		setReservation(rosettaNetReservation.getReservation());
		this.actualPayloadStream = rosettaNetReservation.getMemoryInputStream();
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * @param attachments The attachments to set.
	 */
	public void setAttachments(Attachment[] attachments) {
		this.attachments = attachments;
	}

	/**
	 * @param bizDocEnvelope The bizDocEnvelope to set.
	 */
	public void setBizDocEnvelope(BizDocEnvelope bizDocEnvelope) {
		this.bizDocEnvelope = bizDocEnvelope;
	}

	/**
	 * @param data The dataBytes to set.
	 */
	public void setDataBytes(byte[] data) {
		this.dataBytes = data;
	}

	/**
	 * @param filePath The filePath to set.
	 */
	public void setFilePath(String filePath) {
		EstdLog.methodStart("RosettaNet", 8);
		// A null or blank path is stored as null. Any other path must name an existing regular
		// file, or InvalidInputException is thrown, so the factories fail early on a bad filePath.
		if(filePath == null || filePath.trim().equals("")){
			filePath = null;
		}else{
			File file = new File(filePath);
			if(!file.isFile()){
				throw new InvalidInputException("The File path:"+ file.getAbsolutePath());
			}
		}
		this.filePath = filePath;
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * @param document The iSDocument to set.
	 */
	public void setISDocument(IData document) {
		ISDocument = document;
	}

	/**
	 * @param reservation The reservation to set.
	 */
	public void setReservation(Reservation reservation) {
		this.reservation = reservation;
	}

	/**
	 * @param xmlNode The xmlNode to set.
	 */
	public void setXmlNode(Node xmlNode) {
		this.xmlNode = xmlNode;
	}

	/**
	 * @param xmlString The xmlString to set.
	 */
	public void setXmlString(String xmlString) {
		this.xmlString = xmlString;
	}
	
	/**
	 * This method invoke Document Validation service as configured
	 * @param tpa
	 * @param pipeline
	 * @throws RosettaNetException
	 */
	 public void validatePayload(TradingPartnerAgreement tpa, IData pipeline)
		throws RosettaNetException
	{
		    validatePayload(tpa, pipeline,false);		    
	}	

	 /**
	  * Validates the payload, using the root node found with the TPA's DTD if setDTD is true.
	  *
	  */
	 public void validatePayload(TradingPartnerAgreement tpa, IData pipeline,boolean setDTD)
		throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);
		
		// Validation is done only when it is required.
		if(validatePayloadRequired)
		{
		    // A TPA validation service wins. Otherwise a reservation skips validation, and
		    // otherwise the document is checked with pub.schema:validate. The check runs against
		    // either the TPA's IS schema (SchemaValidation "yes") or a record found by the root
		    // element name.
		    String validateService = Utils.convertNulls(tpa.getProcess().getValidationService(),null) ;
		    
			if(validateService != null)
			{
				try {
					Utils.executeService(validateService, pipeline);
				} catch (Exception e) {
					// validateService does exist and created problem during execution
					Object cause = e.getCause();
					if(cause instanceof UnknownServiceException){
						// validateService does not exist
						throw new RosettaNetException(e.getMessage());
					}
					throw new ValidationServiceException(e.getMessage());
				}
			}else if(reservation != null )
    		{
                // Payload Validation is not done for Large Document case
    			EstdLog.log(RosettaNetModule.localize("ESRN.000000.000047"),3,"RosettaNet");
    		}else
    		{
			    // The TPA's DTD reaches the conversion only when setDTD is true and narrowing has
			    // not already been done. Even then it is used only in the IS-document and file
			    // branches.
			    String docName = "";
			    // Get DocName
			    if(setDTD){
			    	docName = getRootNode(tpa.getProcess().getDTD());
			    }else{
			    	docName = getRootNode();
			    }
			    
			    String documentPathForValidation = null;
			    
			    String schemaValidation = Utils.convertNulls(tpa.getProcess().getSchemaValidation(),null);
			    
			    if("yes".equalsIgnoreCase(schemaValidation))
			    {
			    	documentPathForValidation = Utils.convertNulls(tpa.getProcess().getISSchema(),null);
			    	
			    	if(documentPathForValidation == null)
			    	{
			    		throw new TPASchemaValidationFiledNotAvailable(tpa.getAggrementId());
			    	}
			    }else{		    	
			    	// At this point the PIP name should come from IS
				    // Also, it is not guaranteed that the hosting family name would be given by IS,
			    	// So we assume that hosting package is WmRNPips
			    	String nsFolder = Utils.convertNulls(tpa.getProcess().getNSFolder(),null);
				    // We check in the Namespace corresponding to this name
				    if(nsFolder != null)
				    {
				  	String path = "packages/" + RN_PIPS_PACKAGE_NAME + 
					  	"/ns/" + nsFolder.replace('.','/');
					 	File filePathToLookAt = new File(path);
					  	documentPathForValidation = searchForFolderUnder(filePathToLookAt, docName, tpa.getProcess().getProcessCode());
				    
					  	if(documentPathForValidation == null)
				    	{
				    		throw new PIPNotFoundException(docName);
				    	}
				    }else
				    {
				    	//If at this point the name of PIP Folder is not known, then we need to search the complete Namespace tree    	
				    	documentPathForValidation = searchForISPackage(docName, tpa.getProcess().getProcessCode());
				        if(documentPathForValidation == null)
				    	{
				    		throw new PIPNotFoundException(docName);
				    	}            	
				    }
			    }
			    
			    // Outside schema mode the record found becomes recordName, so createXmlNode
			    // rebinds the IS document to it. Clearing it right after makes later
			    // narrowDownToXmlNode calls return at once with that bound result.
			    if(!"yes".equalsIgnoreCase(schemaValidation)) recordName = documentPathForValidation;
			    
			    //Now invoke the validate service from Here itself, and get out             	
				Node payloadNode = null;
				IData data = null;
				payloadNode = createXmlNode();
				recordName = null;
				if(payloadNode != null && !"yes".equalsIgnoreCase(schemaValidation))
				{
					// For record validation, the first IData value in the IS document is validated
					// rather than the whole document; in schema mode the node is validated.
					// maxErrors caps the report at 100, and failIfInvalid "false" makes the
					// outcome come back in isValid instead of as an exception.
					IData isDocument =  getISDocument();
					IDataCursor cursor = null;
					IData actualPayload = null;
					try {
						cursor = isDocument.getCursor();
						cursor.first();
						Object obj = null;
						do {

							obj = cursor.getValue();

							if (obj instanceof IData) {
								actualPayload = (IData) obj;
								break;
							}

						} while (cursor.next());
					} finally {
						try {
							cursor.destroy();
						} catch (Exception e) {
							EstdLog.log(e.getMessage(), 1,"RosettaNet", e);
						}
					}

					data = Utils.executeService(DOC_VALIDATION_SERVICE,
							"object",actualPayload,
							"conformsTo",documentPathForValidation,
							"maxErrors","100",
							"failIfInvalid","false");
				}else{
				    data = Utils.executeService(DOC_VALIDATION_SERVICE,
				    		"object",payloadNode,
							"conformsTo",documentPathForValidation,
							"maxErrors","100",
							"failIfInvalid","false");				
				}
			    
			    String isValid = ValuesEmulator.getString(data, "isValid");
			    
				// A missing isValid counts as a failure, the same as any value other than "true".
				if((isValid == null) || !"true".equalsIgnoreCase(isValid))
				{
					// The error text holds the raw errors value, or each entry when it is a Values
					// array.
					String errorString =  ValuesEmulator.get(data, "errors") + "";

					Object errors = ValuesEmulator.get(data, "errors");
					if (errors instanceof Values[]) {
						Values[] errorList = (Values[]) errors;
						errorString = "";
						for (int i=0;i<errorList.length;i++)
						{
							errorString += errorList[i];
						}
					}
					throw new SchemaValidationFailedException(docName, documentPathForValidation, errorString);
				}
    		}	
		}
		EstdLog.methodEnd("RosettaNet", 8);
	 }	 	
	
	/** Flag for enabling payload document validation. */
	private boolean validatePayloadRequired = false;

	/**
	 * Returns the namespace name of the given doc name, searched under all PIP folders. If the doc name is not found, then
	 * null is returned.
	 * @param docName
	 * @param pipName
	 * @return
	 */
	public String searchForISPackage(String docName, String pipName)	
	{
		EstdLog.methodStart("RosettaNet", 8);
	  // This does a forced search in all the PIP folders, so we start at the root IS program
	  String path = "packages/" + RN_PIPS_PACKAGE_NAME + 
	  	"/ns/" + RN_PIPS_ROOT_NS.replace('.','/');

	  // The search starts at packages/WmRNPips/ns/wm/b2b/rn/rec/PIPs, the folder form of the PIP
	  // root namespace.
	  File filePathToLookAt = new File(path);
	  String result = searchForFolderUnder(filePathToLookAt, docName, pipName);
	  EstdLog.methodEnd("RosettaNet", 8);
	  return result;
	}
	
	/**
	 * This is a core function to search for a file or folder named with the given doc name.
	 * It does a recursive search under baseFile path, and if it encounters an entry whose
	 * name starts with docName, it returns the namespace name built from the PIP root namespace,
	 * the name of the folder holding that entry and docName. If nothing is found, then null is returned. 
	 * @param baseFile
	 * @param docName
	 * @param pipName
	 * @return
	 */
	public String searchForFolderUnder(File baseFile, String docName, String pipName)
	{
		EstdLog.methodStart("RosettaNet", 8);
		String result = null;
		// OK, so first check if the baseFile itself has the name of our doc
		if(baseFile.getName().startsWith(docName))
		{
			// The search is depth-first: a matching entry is not descended into, and a folder's
			// children are tried in listFiles order, with the first hit ending the loop. The name
			// uses the folder holding the match, so .../PipX/OrderDoc with docName "OrderDoc"
			// gives "wm.b2b.rn.rec.PIPs.PipX:OrderDoc", whatever the base folder. Because it is a
			// prefix match, docName "Order" also matches an entry "OrderList".
			result = baseFile.getPath();
			if(result != null)
			{
				String piplocation = baseFile.getParentFile().getName();
				result = RN_PIPS_ROOT_NS + "." + piplocation + ":" + docName ; 
			}
		}
		else if(baseFile.isDirectory())
		{
		  	File[] children = baseFile.listFiles();
		  	for(int i = 0; i < children.length; i++)
		  	{
		  		result = searchForFolderUnder(children[i], docName, pipName);
				if(result != null)
				{
					break;
				}
		  	}
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}
	
	
	/**
	 * getter of validatePayloadRequired
	 * @return validatePayloadRequired
	 */
	public boolean isValidatePayloadRequired() {
		return validatePayloadRequired;
	}
	
	/**
	 * setter of validatePayloadRequired
	 * @param validatePayloadRequired
	 */
	public void setValidatePayloadRequired(boolean validatePayloadRequired) {
		this.validatePayloadRequired = validatePayloadRequired;
	}
	
    
    /**
     * Reads the actual payload stream into dataBytes and sets a fresh stream over them.
     *
     */
    public void replicateStream() throws RosettaNetException{
        EstdLog.methodStart("RosettaNet",8);
        // The stream is drained into dataBytes and replaced through setActualPayloadStream, which
        // also refreshes the reservation. When no stream is set, everything stays unchanged.
        if(actualPayloadStream != null){
            try {
                dataBytes = Utils.readStream(getActualPayloadStream());
                setActualPayloadStream(new ByteArrayInputStream(dataBytes));
            } catch (IOException e) {
                EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
                throw new RosettaNetIOException(e);
            }
            
        }
        EstdLog.methodEnd("RosettaNet",8);
    }
    
    public boolean isNSDeclsPresent(Node node, String recordName) {
    	boolean hasNSDecls = false;
		try {
			if (node != null) {
				// Returns true only when the record's first field name has a prefix, for example
				// "ns:Order". An unprefixed "Order", a null node, a node that is not a Document,
				// an unknown record or any other lookup failure give false, and on false the
				// caller binds the node to the record.
				Document doc = (Document) node;
				Node root = doc.getFirstElement();
				String rootNodeName = (root.getLocalName()).toString();
				int colonIndex = rootNodeName.indexOf(':');
				if (colonIndex > -1 && rootNodeName.length() > colonIndex) {
					rootNodeName = rootNodeName.substring(colonIndex + 1);
				}
				Namespace currentNS = Namespace.current();
				NSRecord currentNSRecord = (NSRecord) currentNS
						.getNode(recordName);
				NSField currentRootField = (NSField) currentNSRecord.getField(0);
				String currentRootName = currentRootField.getName();
				int ncolonIndex = currentRootName.indexOf(':');
				if (ncolonIndex > -1 && currentRootName.length() > ncolonIndex) {
					hasNSDecls = true;
				}
			}
		} catch (Exception e) {
			// treat lookup failures as no namespace prefix
		}
		return hasNSDecls;
	}
  
}
