/*
 * Wraps a MIME body for S/MIME work in a RosettaNet exchange. Two static checks read the
 * Content-Type header to tell whether a message is enveloped or multipart/signed, and instance
 * methods sign, encrypt, decrypt or verify the held MimeData by calling named Trading Networks
 * services. Each operation needs the trading partner agreement on the body, set by a constructor
 * or RNSMIME, and loads certificates from the receiver or the sender side depending on direction.
 * Results are wrapped in a new RNMimeMessage or RNMimeBody that keeps this body's large-document
 * flag, and verification keeps the digest it returns for getMessageDigest.
 */
package com.wm.estd.rosettaNet.mime;

import com.wm.app.tn.mime.MimeData;
import com.wm.app.tn.mime.SMime;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.exceptions.InvalidInputException;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.security.Certificate;
import com.wm.estd.rosettaNet.security.Security;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import java.awt.datatransfer.DataFlavor;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimePart;

public class RNSmimeBody extends RNMimeBody {
	/**
	 * Compared, ignoring case, with the smime-type parameter of the Content-Type header in
	 * isEncrypted.
	 */
	public static final String ENVELOPED_DATA = "enveloped-data";
	private static final String MULTIPART_SIGNED = "multipart/signed";
	/**
	 * Service names passed to Utils; SET_ALGORITHM sets the digest algorithm on the mime data
	 * before the sign service runs.
	 */
	private static final String SET_ALGORITHM = "wm.tn.mime:setDigestAlgorithm";
    private static String TN_SIGN_SERVICE = "wm.tn.mime:createSignedData";
    private static String TN_UNSIGN_SERVICE = "wm.tn.mime:processSignedData";
    private static String TN_DECRYPT_SERVICE = "wm.tn.mime:processEncryptedData"; 
	private static String TN_ENCRYPT_SERVICE = "wm.tn.mime:createEncryptedData"; 
	
	 /**
	  * @param  mimeBody
	  * @return boolean 
	 * @throws   RosettaNetException Checks whether the mime Body is encrypted.
	  */
	 public static boolean isEncrypted(RNMimeMessage mimeBody)
			throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		boolean result = false;
		try {
			// get the content and secure type 
			ContentType contentType = new ContentType(mimeBody.getHeader(
					"Content-Type", null, false));
			// For example, a Content-Type of application/pkcs7-mime with smime-type=enveloped-data
			// gives true, while a missing parameter is only logged at level 3 and leaves the
			// result false.
			String smimeType = contentType.getParameter("smime-type");
			if(smimeType!=null)
				result = smimeType.equalsIgnoreCase(ENVELOPED_DATA);
			else
				EstdLog.log("smime-type parameter in the Content-type of header is null",3,"RosettaNet");
			// Returning here skips methodEnd, which runs only after an exception was caught and
			// logged, so any header or parse failure gives false instead of an exception.
			return result;
		} catch (Exception e) {
			EstdLog.log(e.getMessage(), 1, "RosettaNet",
					e);
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	} // end of the isEncrypted method

	/**
	 * @param mimeBody 
	 * @return boolean  
	 * @throws RosettaNetException   checks whether the mime body is signed 
	 */	
	public static boolean isSigned(RNMimeMessage mimeBody)throws RosettaNetException  {
		EstdLog.methodStart("RosettaNet", 8);
		try {
			// get the content type of the mime message 
			ContentType contentType = new ContentType(mimeBody.getHeader("Content-Type", null,false));
			// Only the base type is compared, so parameters are ignored; for example,
			// multipart/signed with a protocol parameter still gives true.
			String contentTypeMimeHeader = contentType.getBaseType();
			// As in isEncrypted, a successful return skips methodEnd, and any exception is logged
			// and turned into false.
			return contentTypeMimeHeader.equalsIgnoreCase(MULTIPART_SIGNED);
		} catch (Exception e) {
			EstdLog.log(e.getMessage(), 1, "RosettaNet",e);
		}	
		EstdLog.methodEnd("RosettaNet", 8);
		return false;
	}
	/**
	 * Stays null until unSign verifies a signature or the setter is called.
	 */
	private String messageDigest=null;
	
	
	public RNSmimeBody(InputStream mimeBody, boolean largeDocument) throws RosettaNetException {
		super(mimeBody, largeDocument);
	}

	public RNSmimeBody(MimeData mimeBody,boolean largeDocument) throws RosettaNetException {
		super(mimeBody, largeDocument);
	}
	 
	public RNSmimeBody(Payload payload,TradingPartnerAgreement tpa) {
		super(payload, tpa);
	} 
	
	public RNSmimeBody(RNMimeMessage mimeBody,boolean largeDocument)throws RosettaNetException  {
		// Takes only the message's MimeData, so any agreement held by the message is not carried
		// over.
		super(mimeBody.getMimeData(), largeDocument);
	}
    
    
   /**
     * Decrypts the mime body with the receiver's decryption certificate.
     * @throws com.wm.estd.rosettaNet.mime.DecryptFailedException
     */
    public RNMimeBody deCrypt()throws DecryptFailedException {
		EstdLog.methodStart("RosettaNet", 8);
    	RNMimeBody mimeMessage = null;
    	try {
	    	MimeData mimeData = getMimeData();
	        Utils.validateNull(mimeData, "mimeData", null);
	        // Every operation needs an agreement; without one it fails with the localized
	        // ESRN.000000.000003 message.
	        TradingPartnerAgreement tradingPartnerAggrement = this.getTradingPartnerAggrement();
	        if(tradingPartnerAggrement==null){
	        	throw new InvalidInputException(RosettaNetModule.localize("ESRN.000000.000003"));
	        }
	        
	        // Decryption loads from the receiver's side with the sender as counterpart, because
	        // the receiver's own key pair opens the envelope.
	        Security security = tradingPartnerAggrement.getReceiver().loadCertificates(tradingPartnerAggrement.getSender(), "Decrypt");
			
			Certificate certificateInfo = security.getDecryptInfo();
		    
			if(certificateInfo==null)
				throw new RosettaNetException(RosettaNetModule.localize("ESRN.000000.000081"));
			
			// Both the private key and the certificate must be present, and each failure reports
			// ESRN.000000.000020.
			byte[] privateKey = certificateInfo.getPrivateKey();
			Utils.validateNull(privateKey, "privateKey","ESRN.000000.000020");
			byte[] decryptionKey = certificateInfo.getCert();
			Utils.validateNull(decryptionKey, "decryptionKey","ESRN.000000.000020");
			// The large-document flag is passed to the service as the text "true" or "false".
			String useTSpace="false";
			if(isLargeDocument())
				useTSpace="true";
					
			// Inputs go as name/value pairs: mimeSrc is this body, and privKey and recipientCert
			// are the receiver's key pair.
			MimeData result = (MimeData)Utils.executeServiceWithResult(TN_DECRYPT_SERVICE, "mimeData","mimeSrc" ,mimeData ,
															  "privKey",privateKey,
															  "recipientCert",decryptionKey,
															  "useTSpace",useTSpace);
			mimeMessage = new RNMimeBody(result,isLargeDocument());
    	} catch (RosettaNetException e) {
    		throw new DecryptFailedException(RosettaNetModule.localize("ESRN.000000.000056"),e.getLocalizedMessage());
		}
		// Not reached when an exception is thrown, so methodEnd is logged only on success.
		EstdLog.methodEnd("RosettaNet", 8);
    	return mimeMessage;
    }
    /**
     * Encrypts the mime body with the receiver's encryption certificate.
     * @throws RosettaNetException
     */
    public RNMimeMessage encrypt() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
    	MimeData mimeData = getMimeData();
        Utils.validateNull(mimeData, "mimeData", null);
       
    	TradingPartnerAgreement tradingPartnerAggrement = this.getTradingPartnerAggrement();
    	if(tradingPartnerAggrement==null){
        	throw new InvalidInputException(RosettaNetModule.localize("ESRN.000000.000003"));
        }
    	// The receiver must be present because its certificates give the recipient key.
    	Utils.validateNull(tradingPartnerAggrement.getReceiver(), "parnetInfo", "ESRN.000000.000006");
    	// Encryption targets the receiver, so the receiver's encryption certificate is loaded with
    	// the sender as counterpart.
    	Security security = tradingPartnerAggrement.getReceiver().loadCertificates(tradingPartnerAggrement.getSender(), "Encrypt");
    	
    	Certificate certificateInfo = security.getEncryptInfo();
		
		if(certificateInfo==null)
			throw new RosettaNetException(RosettaNetModule.localize("ESRN.000000.000019"));
		// The algorithm comes from the agreement's process; convertNulls followed by validateNull
		// makes it required, failing with ESRN.000000.000005.
		String encryptionAlgorithum = Utils.convertNulls(tradingPartnerAggrement.getProcess().getEncryptionAlgorithm(), null);
		Utils.validateNull(encryptionAlgorithum, "encryptionAlgorithum", "ESRN.000000.000005");
		// The key length is passed to the service as-is, without any check here.
		int encryptionKeyLength = tradingPartnerAggrement.getProcess().getEncryptionKeyLength();
		
		// The chain built from EncryptInfo becomes the recipientCerts input.
		Object userCertBytes[] = certificateInfo.createCerChain("EncryptInfo");
		MimeData result = (MimeData)Utils.executeServiceWithResult(TN_ENCRYPT_SERVICE, "mimeData" , "mimeSrc", mimeData, 
																				 "recipientCerts" ,userCertBytes,
																				 "encryptionAlg",encryptionAlgorithum,
																				 "keyLength",encryptionKeyLength);
		// A null result from the service reports the same ESRN.000000.000019 code as a missing
		// certificate.
		Utils.validateNull(result, "encryped","ESRN.000000.000019");
		RNMimeMessage mimeMessage = new RNMimeMessage(result,isLargeDocument());
		EstdLog.methodEnd("RosettaNet", 8);
		return mimeMessage;
    }

    /**
     * getter method for the message digest
     * @return
     */
	public String getMessageDigest() {
        return messageDigest;
    }
	/**
	 * An ordinary method, not a constructor: it replaces the mime data and agreement on an
	 * existing instance so that later calls use them.
	 */
	public void RNSMIME(MimeData mimeBody, TradingPartnerAgreement tpa) throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);
		setMimeData(mimeBody);
		setTradingPartnerAggrement(tpa); 
		EstdLog.methodEnd("RosettaNet", 8);
	}
	/**
     * setter method for the message digest
     * @param messageDigest
     */
	public void setMessageDigest(String messageDigest) {
        this.messageDigest = messageDigest;
    }

    /**
     * This method will sign the Mime Message
     * @return
     * @throws RosettaNetException
     */
    public RNMimeMessage sign()throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
    	 TradingPartnerAgreement tradingPartnerAggrement = getTradingPartnerAggrement();
    	 if(tradingPartnerAggrement==null){
         	throw new InvalidInputException(RosettaNetModule.localize("ESRN.000000.000003"));
         }
    	 // Signing uses the sender's own certificate and private key, loaded with the receiver as
    	 // counterpart.
    	 Security security = tradingPartnerAggrement.getSender().loadCertificates(tradingPartnerAggrement.getReceiver(), "Sign");
    	 Utils.validateNull(security, "certificate", "ESRN.000000.000006");
    	 Certificate certificateInfo = security.getSignInfo();
    	 Utils.validateNull(certificateInfo, "SignerInfo", "ESRN.000000.000006");
    	 Object userCertBytes[] = certificateInfo.createCerChain("SignerInfo");
    	 Utils.validateNull(userCertBytes, "certificateChain", "ESRN.000000.000006");
    	 byte[] certificate = certificateInfo.getCert();
    	 Utils.validateNull(userCertBytes, "certificateChain", "ESRN.000000.000006");
    	 byte[] privatekey = security.getSignInfo().getPrivateKey();
    	 Utils.validateNull(privatekey, "primaryKey", "ESRN.000000.000006");
    	 // The hash algorithm from the agreement's process is required and fails with
    	 // ESRN.000000.000005 when absent.
    	 String digestAlgorithm = Utils.convertNulls(tradingPartnerAggrement.getProcess().getHashAlgorithm(), null);
    	 Utils.validateNull(digestAlgorithm, "digestAlgorithm", "ESRN.000000.000005");
    	 MimeData mimeData = getMimeData();
    	 // The order matters: the digest algorithm is set on the same MimeData object before its
    	 // handler is wrapped and before the sign service reads it as mimeSrc.
    	 Utils.executeService(SET_ALGORITHM, "mimeData", mimeData, "digestAlgorithm", digestAlgorithm);
    	 // Replaces the part's data handler with a wrapper that reports a fixed content type,
    	 // keeping the part's other headers.
    	 modifyDataHandler(mimeData._thisPart);
    	 // The whole chain is passed as certificates, and the leaf certificate goes in separately
    	 // as signerCert with its private key.
    	 MimeData resultantMime = (MimeData)Utils.executeServiceWithResult(TN_SIGN_SERVICE, "mimeData", "mimeSrc", mimeData,
    			 														"certificates", userCertBytes,
    			 														"privKey", privatekey,
    			 														"signerCert", certificate);
    	 RNMimeMessage mimeMessage = new RNMimeMessage(resultantMime, isLargeDocument());
    	 EstdLog.methodEnd("RosettaNet", 8);
    	 return mimeMessage;
    }

    /**
     * Verifies the signature of the Mime Message and returns the signed content.
     * Without a callback the certificates come from the trading partner agreement.
     * @param parser
     * @return
     * @throws RosettaNetException
     */
    public RNMimeMessage unSign(SMime.InternalCertCallback parser) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
    	Object[] userCertBytes = null;
    	byte[] signerCert = null;
    	// With no callback, the chain and signer certificate come from the receiver's verify info
    	// for this sender; with a callback, both stay null and the callback is passed instead.
    	if(parser==null){
    		TradingPartnerAgreement tradingPartnerAggrement = getTradingPartnerAggrement();
    		if(tradingPartnerAggrement==null){
    			throw new InvalidInputException(RosettaNetModule.localize("ESRN.000000.000003"));
    		}
    		Security security = tradingPartnerAggrement.getReceiver().loadCertificates(tradingPartnerAggrement.getSender(), "Verify");
    		Certificate certificate = security.getVerifyInfo();
    		userCertBytes = certificate.createCerChain("VerifyInfo");
    		Utils.validateNull(userCertBytes, "certificateChain", "ESRN.000000.000006");
    		signerCert = certificate.getCert();
    		Utils.validateNull(signerCert, "verifyCertificate", "ESRN.000000.000006");
    	}
    	// A digest is always requested with SHA-1, whatever hash algorithm the agreement names.
    	IData idata = Utils.executeService(TN_UNSIGN_SERVICE, "mimeSrc", getMimeData(),
    										"signerCertChain", userCertBytes,
    										"signerCert", signerCert,
    										"--certCallBack--", parser,
    										"createDigest", "yes",
    										"digestAlgorithm", "SHA-1");
    	// Only a verify output equal to "true", ignoring case, counts as success; a missing or any
    	// other value ends in SignatureVerificationException.
    	String verify = ValuesEmulator.getString(idata, "verify");
    	if(verify!=null && "true".equalsIgnoreCase(verify)){
    		MimeData resultantMime = (MimeData)ValuesEmulator.get(idata, "mimeData");
    		// The digest is stored only after a successful verification, so a failed call leaves
    		// the previous value.
    		messageDigest = (String)ValuesEmulator.get(idata, "messageDigest");
    		RNMimeMessage mimeMessage = new RNMimeMessage(resultantMime, isLargeDocument());
    		EstdLog.methodEnd("RosettaNet", 8);
    		return mimeMessage;
    	}
    	throw new SignatureVerificationException();
    }

    /**
     * Wraps the data handler of the part and copies its headers back,
     * except Mime-Version and Message-ID.
     * @param msg
     */
    protected static void modifyDataHandler(MimePart msg) {
    	// Every other header is saved so it can be written back after the handler changes.
    	String[] headersNotToCopy = {"Mime-Version", "Message-ID"};
    	List<Header> track = new ArrayList<>();
    	DataHandler handler = null;
    	RNSmimeDataHandler mdh = null;
    	try {
    		// Headers are collected first because, in JavaMail's MimeBodyPart and MimeMessage,
    		// setDataHandler removes Content-Type and Content-Transfer-Encoding.
    		Enumeration headers = msg.getNonMatchingHeaders(headersNotToCopy);
    		while(headers.hasMoreElements()){
    			Header header = (Header)headers.nextElement();
    			track.add(header);
    		}
    		int size = track.size();
    		// Stays null when the part has no headers to copy, and the loop guard below then skips
    		// the restore.
    		Header[] savedHeaders = null;
    		if(size>0){
    			savedHeaders = new Header[size];
    			track.toArray(savedHeaders);
    		}
    		handler = msg.getDataHandler();
    		mdh = new RNSmimeDataHandler(handler);
    		msg.setDataHandler(mdh);
    		// Restoring with setHeader overwrites any header that setDataHandler rewrote with the
    		// saved value.
    		for(int i=0; savedHeaders!=null && i<savedHeaders.length; i++){
    			msg.setHeader(savedHeaders[i].getName(), savedHeaders[i].getValue());
    		}
    	} catch (MessagingException e) {
    		e.printStackTrace();
    	}
    }

	/**
	 * Forwards every overridden call to the wrapped handler except getContentType, which always
	 * returns "RNSmimeMultipart/related".
	 */
	static class RNSmimeDataHandler extends DataHandler {
		DataHandler theHandler;
		public RNSmimeDataHandler(DataHandler handler) 
		{
			// The parent is built on the wrapped handler's data source, although the overrides
			// below read from theHandler directly.
			super(handler.getDataSource());
			theHandler = handler;
		}
		/**
		 * equals and hashCode delegate, so the wrapper compares and hashes the same as the handler
		 * it wraps.
		 */
		public boolean equals(Object obj) {
			return theHandler.equals(obj);
		}
		public CommandInfo[] getAllCommands() {
			return theHandler.getAllCommands();
		}
		public Object getBean( CommandInfo cmdinfo) {
			return theHandler.getBean(cmdinfo);
		}
		public CommandInfo getCommand( String cmdName) {
			return theHandler.getCommand(cmdName);
		}
		public Object getContent() throws java.io.IOException {
			return theHandler.getContent();
		}
		/**
		 * Fixed whatever the wrapped handler reports; callers that ask the handler for its type
		 * get this string.
		 */
		public String getContentType() {
			return "RNSmimeMultipart/related";
		}
		public DataSource getDataSource() {
			return theHandler.getDataSource();
		}
		public java.io.InputStream getInputStream() throws java.io.IOException {
			return theHandler.getInputStream();
		}
		public String getName() {
			return theHandler.getName();
		}
		public java.io.OutputStream getOutputStream() throws java.io.IOException {
			return theHandler.getOutputStream();
		}
		public CommandInfo[] getPreferredCommands() {
			return theHandler.getPreferredCommands();
		}
		public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
			return theHandler.getTransferData(flavor);
		}
		public DataFlavor[] getTransferDataFlavors() {
			return theHandler.getTransferDataFlavors();
		}
		public int hashCode() {
			return theHandler.hashCode();
		}
		public boolean isDataFlavorSupported(DataFlavor flavor) 
		{
			return theHandler.isDataFlavorSupported(flavor);
		}
		public void setCommandMap(CommandMap commandMap) 
		{
			theHandler.setCommandMap(commandMap);
		}
		public String toString() {
			return theHandler.toString();
		}
		public void writeTo(java.io.OutputStream os) 
		throws java.io.IOException 
		{
			// Writes the wrapped handler's content unchanged.
			theHandler.writeTo(os);
		}
	}
}
