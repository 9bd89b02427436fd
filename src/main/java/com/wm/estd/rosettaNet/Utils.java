/*
 * Static helpers for a RosettaNet module on the integration server. They convert between pipeline
 * documents (IData), XML strings and DOM nodes by calling the server's pub.xml services, run
 * services with name/value pipelines, copy streams and measure files, and parse conversation IDs.
 * Most service calls go through executeService(String, IData), which wraps any failure as a
 * RosettaNetException. A conversation ID has the form DUNS, separator, process ID, separator,
 * role. isConvIDWebM reloads the shared static separator from configuration each time it runs, and
 * the other conversation-ID helpers use that separator, so they depend on what the last check
 * loaded.
 */
package com.wm.estd.rosettaNet;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.exceptions.InvalidInputException;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.lang.ns.NSName;
import com.wm.lang.xml.Node;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contains the helper methods that will be used at the various places in our module
 *
 */
public class Utils {

	/**
	 * Time zone used by getDate, so timestamps do not depend on the server's local zone.
	 */
	public static final String TIMEZONE = "GMT";
	/**
	 * Conversation-ID separator. It is not final: isConvIDWebM overwrites it from configuration on
	 * every call, and createCIDFromPID, extractPIDFromCID and isIDNofId read the current value.
	 */
	private static String SPLITTER = "-%%-";
	/**
	 * Must stay equal to SPLITTER.length(); isConvIDWebM updates both together so substring
	 * offsets skip exactly one separator.
	 */
	private static int SPLITTER_LENGTH = SPLITTER.length();
	/**
	 * Package whose ns folder convertIsDocumentToString searches when a TPA NSFolder is given.
	 */
	private static final String RN_PIPS_PACKAGE_NAME= "WmRNPips";
	private static final String DOC_VALIDATION_SERVICE = "pub.schema:validate";

	/**
	 * Copies inputStream to outputStream until read returns -1. Neither stream is flushed or
	 * closed here, so the caller owns both.
	 */
	public static void writeStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		
		EstdLog.methodStart("RosettaNet", 8);
		
		// Bytes move in chunks of at most nine; each write uses only the count that read returned,
		// so a short last chunk is copied exactly.
		byte[] data = new byte[9];
		int length =0;
		while ((length = inputStream.read(data)) != -1) {
			outputStream.write(data, 0, length);
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	
	/**
	 * Converts the given IS document in to an XML string
	 * @param isDocument
	 * @return
	 * @throws RosettaNetException
	 */
	public static String convertIsDocumentToString(IData isDocument) throws RosettaNetException {
		// Converts without a DTD header and without a folder hint, so the document-type search
		// below is skipped.
		return convertIsDocumentToString(isDocument,null, null);
	}
	/**
	 * Converts the given IS document in to an XML string
	 * @param isDocument
	 * @param dtd system ID of the DTD, or null
	 * @param nsFolder folder in which the document type is searched, or null
	 * @return
	 * @throws RosettaNetException
	 */
	public static String convertIsDocumentToString(IData isDocument, String dtd, String nsFolder) throws RosettaNetException {
		EstdLog. methodStart("RosettaNet",  8);
		String serviceName = "pub.xml:documentToXMLString";

		String result=null;
		// Holds any namespace declarations taken out of the document; they go to the service as a
		// separate input rather than as a document field.
		Object nsDecls = null;
		
	        
		IData idata = IDataFactory.create();
		
		// A non-null document is changed in place: nsDecls and Attachments are removed and
		// "@encoding" is set to UTF-8. The caller's object keeps these changes after the call.
		if(isDocument!=null){
			 // remove the nsDecls from document.
            IDataCursor cur = isDocument.getCursor();
			
			if(cur!=null){
			    if (cur.first("nsDecls")) {
			    	nsDecls = cur.getValue();   
		            ValuesEmulator.remove(isDocument, "nsDecls");
		       }
			    
			    // remove attachment
			    if (cur.first("Attachments")) {
		            ValuesEmulator.remove(isDocument, "Attachments");
		       }		    
			    
				// Find the idata for given XML
				boolean structureDocument = false;
				// The document-type lookup only runs when this flag is true and a DTD is given;
				// otherwise the service serializes the document without a type.
				structureDocument=EstdConfig.getBooleanValue("RosettaNet", "RosettaNet.document.structureFormat", false);
				if(structureDocument == true){
				        cur.first();
				        // The first key is taken as the root element name that is searched for.
				        if(dtd != null && cur.getKey() != null){
				        	String docName = null;
				        	if ( nsFolder != null && !cur.getKey().startsWith("@")) {
				        		// A dotted folder becomes a path; for example, nsFolder "a.b"
				        		// gives "packages/WmRNPips/ns/a/b". Keys starting with "@" are
				        		// attributes, not element names, so they skip the folder search.
				        		String path = "packages/" + RN_PIPS_PACKAGE_NAME+"/ns/" + nsFolder.replace('.','/');
				        	File filePathToLookAt = new File(path);
				        	docName =  new Payload().searchForFolderUnder(filePathToLookAt, cur.getKey(),null); 
						        if(docName == null){
						        	EstdLog.log("Document put in TPA parameter NSFolder is not found, Please check the TPA value.",
														3,"RosettaNet");
						        }
					      }
				        else{
				        	if (!cur.getKey().startsWith("@")) {
				        	EstdLog.log("TPA parameter NSFolder is not populated, Please check the TPA value.",
												3,"RosettaNet");
				        	}
					      	// Without a folder hint the element name is searched across packages;
					      	// a key starting with "@" still reaches this search, but no warning is
					      	// logged for it.
					      	docName =  new Payload().searchForISPackage(cur.getKey(),null);
					      }
				        
					      EstdLog.log("Doc Name retrieved after searching for IS package:"+ docName,
											8,"RosettaNet");
					      
					      // docName may be null when nothing is found; it is put anyway and logged
					      // just above.
					      ValuesEmulator.put(idata,"documentTypeName", docName);
				        }
				}
				// end of find the idata
				
			 if (cur != null) {
	                cur.destroy();
	            }
			}
			// set the encoding
			ValuesEmulator.put(isDocument, "@encoding", "UTF-8");
		}
        
		ValuesEmulator.put(idata,"document", isDocument);
		ValuesEmulator.put(idata,"nsDecls", nsDecls);
		
		// called disable HTML encode
		boolean disableHTMLEncode = EstdConfig.getBooleanValue("RosettaNet", "RosettaNet.document.disableHTMLEncode", false);
		// The service takes the flag as the string "true" or "false"; the config default false
		// gives "true", so HTML encoding is on unless disabled.
		if(disableHTMLEncode == true){
			ValuesEmulator.put(idata,"encode", "false");
		}else{
			ValuesEmulator.put(idata,"encode", "true");
		}

		
		// The DOCTYPE root is the document's first element key. A first key starting with "@" is
		// skipped once: keys "@version", "Pip3A4" give root "Pip3A4". If there is no next key, the
		// "@" key stays.
		if(dtd != null){
			String rootNode = null;
			IDataCursor cursor = isDocument.getCursor();
			if(cursor.first()){
				rootNode = cursor.getKey();
				if(rootNode != null && rootNode.charAt(0)=='@'){
					if(cursor.next())
						rootNode = cursor.getKey();
				}	
			}

			cursor.destroy();
			IData dtdHeaderInfo = IDataFactory.create();
			ValuesEmulator.put(dtdHeaderInfo,"systemID", dtd );
			ValuesEmulator.put(dtdHeaderInfo,"rootLocalName", rootNode);
			ValuesEmulator.put(idata,"dtdHeaderInfo", dtdHeaderInfo);
		}

		// The serialized XML is read back from the same idata under "xmldata"; the return value of
		// the invocation is not used.
		executeService(serviceName, idata);
		result = (String)ValuesEmulator.get(idata,"xmldata");
		
		EstdLog. methodEnd("RosettaNet", 8);
		return result;
	}
	/**
	 * Converts the given xml string in to DOM form
	 * @param xmlString
	 * @return Node
	 * @throws RosettaNetException
	 */
	public static Node convertStringToNode(String xmlString) throws RosettaNetException {
		EstdLog. methodStart("RosettaNet",  8);
		String serviceName = "pub.xml:xmlStringToXMLNode";

		Node result=null;
		IData idata = IDataFactory.create();
		
		ValuesEmulator.put(idata,"xmldata", xmlString);

		// The parsed node is read back from idata under "node".
		executeService(serviceName, idata);
		result = (Node)ValuesEmulator.get(idata,"node");
		
		EstdLog. methodEnd("RosettaNet",  8);
		return result;
	}
	/**
	 * Converts the given node in to an IData
	 * @param node
	 * @return
	 * @throws RosettaNetException
	 */
	public static IData convertNodeToDocument(Node node) throws RosettaNetException {
		EstdLog. methodStart("RosettaNet",  8);
		IData idata = IDataFactory.create();
		
		// Find the idata for given XML
		boolean structureDocument = false;
		// A separate flag from the one in convertIsDocumentToString; when it is true, the root
		// element name is used to find a document type before conversion.
		structureDocument=EstdConfig.getBooleanValue("RosettaNet", "RosettaNet.NodeTodocument.structureFormat", false);
		if(structureDocument == true){
			IData preIdata = IDataFactory.create();
			ValuesEmulator.put(preIdata,"node", node);
			// Both node services share preIdata: the iterator created here is the input to
			// getNextXMLNode, which puts the first element under "next".
			executeService("pub.xml:getXMLNodeIterator", preIdata);
			
			Object iterator = ValuesEmulator.get(preIdata,"iterator");
			if(iterator != null)
				executeService("pub.xml:getNextXMLNode", preIdata);
			
			IData nextNode = (IData)ValuesEmulator.get(preIdata,"next");
			if (nextNode != null) {
					IDataCursor cursor = nextNode.getCursor();
					cursor.first();
					// The first value of the "next" document is taken as the element name; a name
					// like "ns:Pip3A4" is cut after the first colon to "Pip3A4".
					String nodeName = (String)cursor.getValue();
					if(nodeName.contains(":")){
						nodeName = nodeName.substring(nodeName.indexOf(':')+1);
					}
					// now find the document from the node.
					String documentTypeName = new Payload().searchForISPackage(nodeName,null);
					
					// Only a found type sets documentTypeName and turns off makeArrays; otherwise
					// conversion runs untyped with default settings.
					if(documentTypeName != null){
						ValuesEmulator.put(idata,"makeArrays", "false");
						ValuesEmulator.put(idata,"documentTypeName", documentTypeName);
					}
			}
		}
		// end of find the idata

		String serviceName = "pub.xml:xmlNodeToDocument";
		IData result=null;
		ValuesEmulator.put(idata,"node",node);
		// Namespace prefixes that are not declared stay in the output rather than being dropped or
		// failing the parse.
		ValuesEmulator.put(idata,"preserveUndeclaredNS","true");

		executeService(serviceName, idata);
		result = (IData)ValuesEmulator.get(idata,"document");
		EstdLog. methodEnd("RosettaNet",  8);
		return result;
	}
	/**
	 * Converts the node into a String
	 * @param node
	 * @return
	 * @throws RosettaNetException
	 */
	public static String convertNodeToString(Node node) throws RosettaNetException {
		EstdLog. methodStart("RosettaNet",  8);
		String result=null;
		// Round trip through an IData and back to XML with no DTD; any structure-format flags
		// apply on both legs.
		result = convertIsDocumentToString(convertNodeToDocument(node));
		EstdLog. methodEnd("RosettaNet",  8);
		return result;
	}
	/**
	 * Invokes the specified service with given input.
	 * @param serviceName
	 * @param inOut
	 * @throws RosettaNetException
	 */
	public static void executeService(String serviceName, IData inOut) throws RosettaNetException{
		
		EstdLog.methodStart("RosettaNet", 8);
		try {	
			// Any exception, checked or not, is logged together with the whole pipeline and
			// rethrown as RosettaNetException. Callers read outputs back from inOut, not from a
			// return value.
			Service.doInvoke(NSName.create(serviceName) ,inOut);		
		}
		catch (Exception e) {
				EstdLog.log("Error while executing the service '"+serviceName+"'."+"With input=" + inOut, 1,"RosettaNet", e);
				throw new RosettaNetException(e,"This may be a internal service call error.");
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
	}
	/**
	 * Invoked the service
	 * @param serviceName
	 * @param resultName
	 * @param nameValuePair
	 * @return result object from the pipeline
	 * @throws RosettaNetException
	 */
	public static Object executeServiceWithResult(String serviceName,String resultName,Object... nameValuePair) throws RosettaNetException {
				
		EstdLog.methodStart("RosettaNet", 8);
		// Builds a fresh pipeline from the pairs, runs the service and returns only the value
		// under resultName, or null if the service set none.
		IData data = executeService(serviceName,nameValuePair);
		EstdLog.methodEnd("RosettaNet", 8);
		return ValuesEmulator.get(data,resultName);
	}
	/**
	 * Helper method to invokes service
	 * @param serviceName
	 * @param nameValuePair
	 * @return
	 * @throws RosettaNetException
	 */
	public static IData executeService(String serviceName,Object... nameValuePair) throws RosettaNetException {
		
		EstdLog.methodStart("RosettaNet", 8);
		// A new empty pipeline, so no caller data leaks in beyond the given pairs.
		IData idata = IDataFactory.create();
		EstdLog.methodEnd("RosettaNet", 8);
		return executeServiceWithPipeLine(serviceName, idata,nameValuePair);
	}
	/**
	 * Helper method to invoke the service with pipeline
	 * @param serviceName
	 * @param idata The pipeline with information
	 * @param nameValuePair The name value pair
	 * @return
	 * @throws RosettaNetException
	 */
	public static IData executeServiceWithPipeLine(String serviceName, IData idata,Object... nameValuePair) throws RosettaNetException {

		EstdLog.methodStart("RosettaNet", 8);
		
		// if the data is provided it will be added to the pipeline
		if(nameValuePair != null ){
			// Pairs alternate name and value: ("id","100","pipName","3a4") gives id=100 and
			// pipName=3a4. An odd count throws before anything is put; a null array adds nothing.
			if (nameValuePair.length % 2 != 0) {
				throw new InvalidInputException(
						"The secound argument should be a name value pair. " +
						"Eg ('id','100','pipName','3a4')");
			}
			int length = nameValuePair.length / 2;
			for (int i = 0; i < length; i++) {
				// A non-String name throws with its zero-based index. Pairs before it are already
				// in the pipeline.
				Object name = nameValuePair[i * 2];
				if (!(name instanceof String)) {
					throw new InvalidInputException("The " + (i * 2) + "'th parameter"
							+ " should be String");
				}
				Object value = nameValuePair[i * 2 + 1];
				// Null values are skipped, so a key already in the pipeline keeps its value;
				// createIData puts nulls instead.
				if (value != null) {
					ValuesEmulator.put(idata,(String) name, value);
				}
			}
		}
		// With an IData argument this resolves to the non-varargs executeService, not back into
		// this method.
		executeService(serviceName, idata);
		EstdLog.methodEnd("RosettaNet", 8);
		return idata;
	}
	
	/**
	 * Returns defaultValue for null or whitespace-only data; any other string is returned as it
	 * is, untrimmed.
	 */
	public static String convertNulls(String data, String defaultValue) {
		EstdLog.methodStart("RosettaNet", 8);
		if (data == null) {
			EstdLog.methodEnd("RosettaNet", 8);
			return defaultValue;
		}
		if (data.trim().equals("")) {
			EstdLog.methodEnd("RosettaNet", 8);
			return defaultValue;
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return data;
	}
	
	public static String getRandomName(int length) {
		
		EstdLog.methodStart("RosettaNet", 8);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// Math.random()*1000 gives 0 to 999; modulo 26 plus 65 maps it to 'A'..'Z'. For
			// example, 0.123 gives 123, then 19, then 84, which is 'T'. A length of zero or less
			// gives "".
			char inner =  (char) ((int)(Math.random()*1000) % 26 + 65);
			result.append(inner);
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return result.toString();
	}
	
	public static void validateNull(Object data,String type,String key) {
		EstdLog.methodStart("RosettaNet", 8);
		// When key is given, its localized text with type is logged and added to the message;
		// without a key the exception text ends in a single space.
		if (data == null) {
			String solution="";
			if(key!=null){
				solution=RosettaNetModule.localize(key,type);
				EstdLog.log(solution, 0, "RosettaNet Core");
			}
			throw new InvalidInputException(RosettaNetModule.localize("ESRN.000000.000004",type) + " "+solution);
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
		return;
	}

	/**
	 * Copies each map entry into a new IData.
	 */
	public static IData getIdata(HashMap headers){
		return getIdata(null, headers);
	}

	public static IData getIdata(IData idata, HashMap headers){
		EstdLog. methodStart("RosettaNet",  8);
		
		if(idata == null)
			idata = IDataFactory.create();

		// headers must not be null and every key must be a String, or the cast fails. Entries are
		// put in the map's iteration order.
		Iterator iterator = headers.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry = (Map.Entry)iterator.next();
			ValuesEmulator.put(idata,(String)entry.getKey(),entry.getValue());
		}
		
		EstdLog. methodEnd("RosettaNet",  8);
		return idata;
	}

	/**
	 * Same copy as getIdata, for a ConcurrentHashMap. Its iterator tolerates concurrent changes,
	 * so entries added during the copy may or may not appear.
	 */
	public static IData getIdataConcurrent(IData idata, ConcurrentHashMap headers){
		EstdLog. methodStart("RosettaNet",  8);
		
		if(idata == null)
			idata = IDataFactory.create();

		Iterator iterator = headers.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry = (Map.Entry)iterator.next();
			ValuesEmulator.put(idata,(String)entry.getKey(),entry.getValue());
		}
		
		EstdLog. methodEnd("RosettaNet",  8);
		return idata;
	}

/**
 * Copies the top-level entries of headers into a new HashMap; nested IData values are stored as
 * they are, not converted.
 */
static public HashMap convertIdataToHashMap(IData headers){
	return convertIdataToHashMap(headers, null);
}
	
static public HashMap convertIdataToHashMap(IData headers, HashMap result){
	EstdLog. methodStart("RosettaNet",  8);

	// A supplied map is filled in place and keys already in it are overwritten. Values are stored
	// as Objects, whatever type the map declares.
	if (result == null) result=new HashMap<String, String>();
	if(headers != null){
		IDataCursor cursor = headers.getCursor();
		// The do-while reads the current entry before checking next(); an empty IData puts
		// nothing into the result map.
		if(cursor.first())
		do {
			String key = cursor.getKey();
			Object value =  cursor.getValue();	
			result.put(key, value);
		} while (cursor.next());
	}
	
	EstdLog. methodEnd("RosettaNet",  8);
	return result;
}	
	
	/**
	 * Reads the whole stream into memory in chunks of at most eight bytes; the stream is not
	 * closed.
	 */
	static public byte[] readStream(InputStream is) throws IOException{
		EstdLog. methodStart("RosettaNet",  8);
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();		
		byte[] data = new byte[8];
		int length =0;
		while ((length = is.read(data)) != -1) {
			byteArrayOutputStream.write(data, 0, length);
		}
		
		EstdLog. methodEnd("RosettaNet",  8);
		return byteArrayOutputStream.toByteArray();
	}
	
	
	/**
	 * Adds pairs to idata, or to a new IData when null. It has the same pair and name checks as
	 * executeServiceWithPipeLine, but null values are put rather than skipped.
	 */
	public static IData createIData(IData idata, Object... nameValuePair) {
		
		EstdLog.methodStart("RosettaNet", 8);
		
		if(idata == null )
			idata = IDataFactory.create();
		
		if(nameValuePair != null){
			if (nameValuePair.length % 2 != 0) {
				throw new InvalidInputException(
						"The secound argument should be a name value pair. " +
						"Eg ('id','100','pipName','3a4')");
			}
			int length = nameValuePair.length / 2;
			for (int i = 0; i < length; i++) {
				Object name = nameValuePair[i * 2];
				if (!(name instanceof String)) {
					throw new InvalidInputException("The " + (i * 2) + "'th parameter"
							+ " should be String");
				}
				Object value = nameValuePair[i * 2 + 1];
				ValuesEmulator.put(idata,(String) name, value);
			}
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
		
		return idata;
	}
	
	/**
	 * Reads the whole stream with a 256-byte buffer and wraps an IOException, after logging it, as
	 * RosettaNetIOException; the stream is not closed.
	 */
	public static byte[] getBytes(InputStream stream) throws RosettaNetIOException {
		EstdLog. methodStart("RosettaNet",  8);
		
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();		
			byte[] data = new byte[256];
			int length =0;
			while ((length = stream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, length);
			}
			EstdLog. methodEnd("RosettaNet",  8);
			return byteArrayOutputStream.toByteArray();
		}
		catch (IOException e) {
			EstdLog.log(e.getLocalizedMessage(), 1, "RosettaNet", e);
			throw new RosettaNetIOException(e);
		}
	}
	
	public static IData createIDDocumentIfNotPresent(IData pipeLine,String docName) {
		EstdLog.methodStart("RosettaNet", 8);
		// Returns the child document under docName, creating and storing an empty one first when
		// absent, so later writes to it show up in pipeLine.
		IData isDoc = (IData)ValuesEmulator.get(pipeLine,docName);
		if(isDoc == null){
			isDoc = IDataFactory.create();
			ValuesEmulator.put(pipeLine,docName,isDoc);
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return isDoc;
	}
	
	public static void makeSureTheParentIsPresent(File file) {
		EstdLog.methodStart("RosettaNet", 8);
		// A file with no parent path has its folder already: the current one.
		if(file.getParentFile() != null && !file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	public static long getSize(String filePath){
		return getSize(0L, filePath);
	}
	
	/**
	 * Adds the byte size of filePath to initialSize: a file adds its length, a directory adds the
	 * sum over its tree, and a missing path adds nothing.
	 */
	public static long getSize(long initialSize, String filePath){
				
		EstdLog.methodStart("RosettaNet", 8);
						
		File file = new File(filePath);
		if(file.exists()){
			if(file.isDirectory()){
				File[] children = file.listFiles();
				if(children != null){
					for(int i=0;i<children.length;i++){
						File child = children[i];
						// Each child starts from 0L so its subtree is counted once; files of 10
						// and 20 bytes plus a subfolder holding 5 give 35.
						initialSize+=getSize(0L,child.getAbsolutePath());
					}
				}
			}else{
				initialSize+=file.length();
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return initialSize;
	}
	
	/**
	 * Returns the date formated in given timestamp format. If no time stamp is given it will use "yyyyMMdd'T'HHmmss.SSS'Z'" as default
	 * @param timestampFormat TimeStampFormat
	 * @return 
	 */
	public static String getDate(String timestampFormat){
		EstdLog. methodStart("RosettaNet",  8);
		
		String result=null;
		Date timeStamp= new java.util.Date();
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared. The
		// default pattern ends in a literal 'Z', which matches the GMT zone set next.
		if(timestampFormat==null) timestampFormat="yyyyMMdd'T'HHmmss.SSS'Z'";
		SimpleDateFormat  tsFormatter = new SimpleDateFormat(timestampFormat);
		tsFormatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
		result = tsFormatter.format(timeStamp);
		
		EstdLog. methodEnd("RosettaNet",  8);
		return result;
	}
	
	/**
	 * Reads one byte at a time up to the first '\n', which is consumed but not returned. A '\r'
	 * before it is kept. At end of stream the bytes so far are returned, empty if none.
	 */
	public static byte[] readLine(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();		
		byte[] data = new byte[1];
		int length =0;
		while ((length = inputStream.read(data)) != -1) {
			if(data[0] == '\n')
				break;
			byteArrayOutputStream.write(data);
		}
		return byteArrayOutputStream.toByteArray();
	}
	
	/**
	 * Helper method to validate the given incoming XML against standard RN schema
	 * @param docName :name of the document
	 * @param schemaName :schema to validate
	 * @param xmlString :xml document
	 * @throws RosettaNetException
	 */
	public static void validateSchema(String docName, String schemaName, String xmlString) throws RosettaNetException{
		// The string is parsed to a node first because the validation service is given the node as
		// "object".
		Node node = Utils.convertStringToNode(xmlString);
		// With failIfInvalid "false" the service reports the result in "isValid" instead of
		// throwing; at most 100 errors are gathered.
		IData data = executeService(DOC_VALIDATION_SERVICE, "object",node,"conformsTo",schemaName,"maxErrors","100","failIfInvalid","false");
		String isValid = ValuesEmulator.getString(data,"isValid");
		// A missing isValid counts as invalid too.
		if(isValid == null || !("true".equalsIgnoreCase(isValid))){
			// Create the error message
			String errorString = ValuesEmulator.get(data,"errors") + "";
			Object errors = ValuesEmulator.get(data,"errors");
			if(errors instanceof Values[])
			{
				Values[] errorList = (Values[])errors;
				errorString = "";
				for (int i = 0; i < errorList.length; i++) {
					errorString += errorList[i];
				}
			}
			throw new SchemaValidationFailedException(docName,schemaName, errorString);
		}
	}
	
	/**
	 * Trims the given contentId and returns only CID
	 * Removes the "<" and ">" from the content id.
	 * @param contentId
	 * @return CID
	 */
	public static String parseContentID(String contentId){
		// contentId must be non-null and non-empty. Only a value wrapped at both ends loses its
		// brackets: "<abc@x>" gives "abc@x", while "<abc" is returned unchanged.
		if('<' == contentId.charAt(0) && contentId.endsWith(">")){
			contentId = contentId.substring(1);
			contentId = contentId.substring(0,contentId.length()-1);
		}
		return contentId;
	}
	
	/**
	 * Walks in depth first, looking only at IData values, and puts each nested document whose key
	 * equals inputKey into resultIData under that key.
	 */
	public static void queryIDataKey(IData in, String inputKey, IData resultIData) {
		
		if(in != null){
			IDataCursor cursor = in.getCursor();
			while(cursor.next())
			{
				if(cursor.getValue() instanceof IData) {
					String key = cursor.getKey();
					queryIDataKey((IData)cursor.getValue(), inputKey, resultIData);
					
					// The match is put after its nested documents are searched, so an outer match
					// is written after inner ones with the same key.
					if(key.equals(inputKey)){
							ValuesEmulator.put(resultIData, inputKey, cursor.getValue());
					}
				}
			}
		}
	}
	
	/**
	 * Builds a conversation ID of the form duns + separator + process ID + separator + role.
	 * If the given conversationID is already in that form, its middle part is used as process ID.
	 * @param duns DUNS of the partner
	 * @param conversationID process ID or conversation ID
	 * @param role focal role
	 * @return cid CID of the conversation
	 */
	public static String createCIDFromPID(String duns, String conversationID, String role){
		
		// Besides deciding the form, this call reloads SPLITTER from configuration for the
		// substring work below.
		boolean webMid = isConvIDWebM(conversationID, null);
		String cid = null;
		
		if(webMid){
			// For a valid ID the middle is replaced with nothing new, only the ends: duns
			// "111111111" and "222222222-%%-P1-%%-Seller" with role "Buyer" give
			// "111111111-%%-P1-%%-Buyer". An ID that fails the check is wrapped whole, so "P1"
			// gives "111111111-%%-P1-%%-Buyer".
			int begin = conversationID.indexOf(SPLITTER);
			int end = 0;
			if(begin > 0){
				end = conversationID.lastIndexOf(SPLITTER);
				if(end > 0){
					cid = duns+SPLITTER+conversationID.substring(begin+SPLITTER_LENGTH,end)+SPLITTER+role;
				} 
			}
		} else {
			cid = duns+SPLITTER+conversationID+SPLITTER+role;
		}
		return cid;
	}
	

	/**
	 * Extracts the processID, the part between the first and the last separator, from the given conversationID.
	 * If the conversationID is not of that form, it is returned as it is.
	 * @param conversationID conversation ID
	 * @param tpa trading partner agreement used to check the focal role, or null
	 * @return processID The PID of the given conversationID
	 */
	public static String extractPIDFromCID(String conversationID, TradingPartnerAgreement tpa){
		
		// Both branches pass tpa through; with a TPA the role must also match its focal roles.
		boolean webMid;
		if (tpa != null) {
			webMid = isConvIDWebM(conversationID, tpa);
		} else {
			webMid = isConvIDWebM(conversationID, null);
		}
		
		EstdLog.log("-#####@- webMID: " + webMid + " for conversationID: " + conversationID , 6,"RosettaNet");
		
		String processID = null;
		
		if(webMid){
			
			int begin = conversationID.indexOf(SPLITTER);
			int end = 0;
			
			if(begin > 0){
				end = conversationID.lastIndexOf(SPLITTER);
				
				if(end > 0){
					// Cuts between the first and the last separator, so inner separators stay:
					// "a-%%-b-%%-c-%%-d" gives "b-%%-c".
					processID = conversationID.substring(begin + SPLITTER_LENGTH, end);
					EstdLog.log("-#####@- processID: " + processID + " for conversationID: " + conversationID , 6,"RosettaNet");
					return 	processID;
				}
			}
		}
		EstdLog.log("-#####@- processID: " + conversationID + " for conversationID: " + conversationID , 6,"RosettaNet");
		EstdLog.methodEnd("RosettaNet", 6);
		
		// Any ID that fails the check, including null, is returned unchanged.
		processID = conversationID;
		return conversationID;
	}
	
	/**
	 * Returns true only for an ID of the form DUNS, separator, process, separator, role when the
	 * DUNS resolves to a partner profile and the role is accepted. Every failed step logs and
	 * returns false; none throws for a bad ID.
	 */
	public static boolean isConvIDWebM(String conversationID, TradingPartnerAgreement tpa) {
		
		final String TN_GET_INTERNAL_ID="wm.tn.profile:getInternalID";
		final String GET_ID_TYPES = "wm.tn.dictionary:getIDTypes";
		Integer DUNS_CODE =1; 
		
		int end = 0;			
		
		if(conversationID == null)
		{
			EstdLog.log(RosettaNetModule.localize("ESRN.000000.000103","ConverstaionID is null."),3,"RosettaNet");
			return false;
		}
		
		// Writes the shared static separator on every call, so the other helpers in this class use
		// whatever the configuration held when this last ran.
		SPLITTER = EstdConfig.getValue("RosettaNet", "RosettaNet.convID.separator", "-%%-");
		
		if(SPLITTER.equalsIgnoreCase("") || SPLITTER.length() == 0)
			SPLITTER = "-%%-";
		
		// Kept in step with SPLITTER so substring offsets skip the whole separator.
		SPLITTER_LENGTH = SPLITTER.length();
		
		// The separator is quoted for String.split, so it splits as indexOf and lastIndexOf below
		// locate it, literally.
		String[] splitConv = conversationID.split(java.util.regex.Pattern.quote(SPLITTER));
				
		// split drops trailing empty parts, so "x-%%-y-%%-" gives two parts and fails here.
		if(splitConv == null || splitConv.length < 3)
			return false;
		
		// begin of 0 means the ID starts with the separator and has no DUNS, which fails below.
		int begin = conversationID.indexOf(SPLITTER);
			
		if(begin > 0){
			String duns = conversationID.substring(0, begin);
			
			// The DUNS part must be exactly nine characters; its content is not checked here.
			if(duns.length() != 9)
			{
				EstdLog.log(RosettaNetModule.localize("ESRN.000000.000103","The DUNS:" +duns+" of conversationID is not valid."),
							3,
							"RosettaNet");
				return false;
			}
			try{
				IData idTypes = IDataFactory.create();
				// The code for the "DUNS" ID type is read from the dictionary service. If that
				// fails, the error is logged and the default of 1 set above is used.
				executeService(GET_ID_TYPES,idTypes);
				if(idTypes != null)
				{
					IDataCursor idr =idTypes.getCursor();
					if(idr.first("idTypes")){	
						Map idTypesHT = (Hashtable<String,Integer>)idr.getValue();
						if(idTypesHT !=null){
							DUNS_CODE = (Integer)idTypesHT.get("DUNS");
						}
					}
					if(idr!=null){
						idr.destroy();
					}
				}
			} catch(Exception e) {
				EstdLog.log(e.getLocalizedMessage(), 1,"RosettaNet",e);
				e.printStackTrace();
			}
			
			// Looks up the partner profile for this DUNS; a service failure or a missing partnerID
			// ends the check with false.
			IData pipeline = IDataFactory.create();
			ValuesEmulator.put(pipeline,"id", duns);
			ValuesEmulator.put(pipeline,"idTypeCode", DUNS_CODE.toString());


			try
			{
				executeService(TN_GET_INTERNAL_ID, pipeline);
			}
			catch(RosettaNetException e)
			{
				EstdLog.log(e.getLocalizedMessage(), 1,"RosettaNet", e);
				return false;
			}
			
			String externalID = ValuesEmulator.getString(pipeline,"partnerID");
			if (externalID == null) {
				EstdLog.log(RosettaNetModule.localize("ESRN.000000.000103","Could not find the partnerID for the DUNS:" +duns),
							3,
							"RosettaNet");
				return false;
			}
			
			end = conversationID.lastIndexOf(SPLITTER);
			
			if(end > 0){
				// The role is everything after the last separator.
				String role = conversationID.substring(end + SPLITTER_LENGTH, conversationID.length());


				// Without a TPA the role is validated against the standard roles
				if (tpa == null) {
					return isRoleStandard(role);
				} else {
					// tpa exists
					if(tpa.getProcess() == null){
						return isRoleStandard(role);
					}
					// Process code "0A1" accepts any role; for other processes the role must equal
					// the sender or receiver focal role, ignoring case.
					if(!tpa.getProcess().getProcessCode().equalsIgnoreCase("0A1") &&
							!role.equalsIgnoreCase(tpa.getProcess().getSenderFocalRole()) &&
							  !role.equalsIgnoreCase(tpa.getProcess().getReceiverFocalRole())){
							EstdLog.log(RosettaNetModule.localize("ESRN.000000.000103","Either the focal role:"+role+" is not present in the TPA " +
									"or the inbound message has invalid header value."),3,"RosettaNet");
								return false;
					}
				}
			}
			
			// We are safe to create the processID
			return true;
		}
		else{
			// Reached when the separator is missing or sits at position 0.
			EstdLog.log(RosettaNetModule.localize("ESRN.000000.000103","There is no conversationID separator."),
					3,
					"RosettaNet");
			return false;
		}
	}
		
	/**
	 * Exact, case-sensitive match against a fixed list of role names: "Buyer" passes, "buyer" does
	 * not. The argument must not be null, and an empty string returns false.
	 */
	public static boolean isRoleStandard(String roleToBeCompared){
		
		EstdLog.methodStart("RosettaNet", 3);
		String[] pipRoles = 
		{
		
			"Buyer",
			"Seller",
		
			"P I P Failure Notifier" ,
			"Failure Report Administrator" ,
		
			"Payer" ,
			"Payee" ,
		
			"Carrier" ,
			"Distributor" ,
		
			"End User" ,
			"End User Government" ,
		
			"Financier" ,
			"Manufacturer" ,
			"Retailer" ,
		
			"Shopper" ,
			"Freight Forwarder" ,
			"Financing Processor" ,
		
			"Product Information User" ,
			"Product Information Distributor",
			"Product Provider" ,
		
			"Credit Reference Requester" ,
			"Account Supplier" ,
		
			"Sales Marketing Claimant" ,
			"Sales Lead Processor" ,
			"Sales Lead Originator",
			"Status Requester" ,			
			"Status Responder" ,
		
		"Return Receiver" ,
		"Return Provider" ,
		"Return Requester" ,
		
			"Authorizer" ,
		
			"Anonymous Buyer" ,
		
			"Solution Provider" ,
			"Sales Marketing Program Reimburser" ,
			"Shipment Information User" ,
			"Supplier" ,
			"Sales Facilitator" ,
			"Product Supplier" ,
		
			"Customer" ,
			"Credit Provider" ,
			"Customer Manager"  ,
			"Specification Provider",
			"Marketing Activity Initiator" ,
			"Marketing Activity Information User",
			"Sales Marketing Claim Processor"  ,
			"Demand Creator"  ,
			"Product Information Subscriber"  ,
			"ShipmentController"  ,	
		
			"Catalog Distributor" ,
			"Catalog Producer" ,
			"Tender Information User" ,
		    "Account User",
		
			"Shipper",
			"Claim Requester",
			"Transport Service Provider",
			"In-transit Information User",
			"Appointment Provider",
			"Consignee",
			"Decision Stakeholder",
			
			"Invoice Receiver",
			"Invoice Provider",
			"Invoice Reject Receiver",
			"Shipment Requester",
			"Sales Marketing Program Reimbursement Recipient",
			"Product Distributor",
			"Implementation Plan Creator",
			"Invoice Reject Provider",
			
			"Specification User",
			"Change Requester",
			"Forecast Owner",
			"Forecast Recipient",
			"Delivery Appointment Provider",
			"Solution Requester",
			"Delivery Appointment Requester",
			"Change Review Forum",
			"Stakeholder",
			"Forecast Reply Recipient",
			"Receiver",
			
			"Quality Data Provider",
			"Quality Data User",
			"Design Engineering Information Sender",
			"Design Engineering Information Receiver",
			"Consumption Notification Provider",
			"Consumption Notification User",
			"Inventory Information User",
			"Inventory Information Provider",
			
			"Design Engineering Information Receiver",
			"Design Engineering Information Sender",
			
			"Self-Billing Invoice Provider",
		    "Self-Billing Invoice Receiver",
		    "Self Billing Invoice Provider",
		    "Self Billing Invoice Receiver",
		    
		    "Invoice Remit Provider",
		    "Invoice Remittance Notification"
		
		};
		
		
		EstdLog.log("######### In isRoleStandard() with roleName:"+ roleToBeCompared, 8,"RosettaNet");
		
		int length = roleToBeCompared.length();
		if(length==0)	return false;
		
		for (int i = 0; i < pipRoles.length; i++) {
			if(roleToBeCompared.equals(pipRoles[i]))
				return true;
		}
		EstdLog.methodEnd("RosettaNet", 3);
		return false;
	}

	/**
	 * Checks whether the second part of the given conversation ID starts with "0A1"
	 * @param conversationID
	 * @return true/false
	 */
	public static boolean isIDNofId(String conversationID) {
		// Uses SPLITTER as last loaded by isConvIDWebM, or its initial value. The ID needs at
		// least two parts, or reading index 1 fails.
		String[] splitConv = conversationID.split(java.util.regex.Pattern.quote(SPLITTER));
		// For example, "123456789-%%-0A1abc-%%-Role" gives true.
		if(splitConv[1].startsWith("0A1"))
			return true;
		else return false;

	}
	
	/**
	 * Does nothing when the named cache manager is already registered; otherwise it writes a
	 * configuration file into the server's caching folder and then registers it.
	 */
	public static void createCacheManagerFile() throws Exception{
			if(!CacheManagerUtil.cacheManagerExists("SoftwareAG.IS.RosettaNet")){
					EstdLog.log("ehCache configuration file does not exist, creating new configuration file", 8,"RosettaNet");
					File cfgDir = Server.getResources().getCachingDir();
					File cfgFile = new File(cfgDir,"SoftwareAG-IS-RosettaNet.xml");
					createCfgFile(cfgFile, "SoftwareAG.IS.RosettaNet");
					// The file must be complete before this call, since the configuration is read
					// from it.
					CacheManagerUtil.saveConfiguration(cfgFile,false);
					EstdLog.log("ehCache configuration file created", 8,"RosettaNet");
			}
	}
	
	/**
	 * FileWriter truncates, so an existing file is fully replaced with one cache manager holding
	 * one session cache. The createNewFile call only matters when the file is absent.
	 */
	public static void createCfgFile(File file, String cacheManagerName)throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		FileWriter fw = new FileWriter(file);
		PrintWriter pw = new PrintWriter(fw);
		
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		pw.println();
		pw.println("<ehcache xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		pw.println("         xsi:noNamespaceSchemaLocation=\"ehcache.xsd\"");
		pw.println("         name=\"" + cacheManagerName + "\"");
		pw.println("         updateCheck=\"false\" monitoring=\"on\"");
		pw.println("         dynamicConfig=\"true\">");
		pw.println();
		
		pw.println("    <cache name=\"RNModelSessionCache\"");
		// The memory limit 0 and the time-to-live are written as given; closing pw below also
		// closes fw.
		pw.println("            maxElementsInMemory=\"0\"");
		pw.println("            eternal=\"false\"");
		pw.println("            overflowToDisk=\"false\"");
		pw.println("            timeToLiveSeconds=\"172800\">");
		
		pw.println("\t<terracotta clustered=\"false\"> ");
        pw.println("\t<nonstop></nonstop> ");
        pw.println("\t</terracotta> ");
		pw.println("   \t</cache>");
		pw.println("\t<diskStore  path=\"./cacheStore/SoftwareAG-IS-RosettaNet\"/>");
		pw.println();
		pw.println("</ehcache>");
		pw.close();
	}
	
	/**
	 * Fetches the IS version from the system with service "wm.server.query.adminui:getSystemAttributes",
	 * falling back to the config file if it is not available
	 * @return
	 */
public static String getISVersion() {
		
		// try getting the version from system
		IData pipe = IDataFactory.create();
		// A failed service call is only logged. The pipeline then has no version, so the value
		// comes from configuration, with "8" when that is not set.
		try {
			executeService("wm.server.query.adminui:getSystemAttributes", pipe);
		} catch (RosettaNetException e) {
			EstdLog.log(e.getMessage(), 1,"RosettaNet", e);
		}
		String isVersion = (String)ValuesEmulator.get(pipe,"version");
		if(isVersion == null)
			isVersion = EstdConfig.getValue("RosettaNet", "RosettaNet.IS.version", "8");
		
		return isVersion;
	}
}
