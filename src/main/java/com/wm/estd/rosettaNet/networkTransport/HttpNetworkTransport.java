/*
 * Sends an outbound message over plain HTTP through the HTTP client service, and on the answering
 * side writes a synchronous 200 reply. makeTransportRequest builds the URL from the delivery
 * settings and posts the data stream with Basic credentials and the current headers. It then
 * replaces the headers with the response headers and stores the status, encoded URL and response
 * body for the caller. NetworkTransport.send calls it once per try, and it reads the try counter
 * and max retries kept there to decide whether to cache the body bytes between tries.
 * sendSyncResponse builds a RosettaNetResponse and hands it to sendResponse, which sets the
 * response code and body.
 */
package com.wm.estd.rosettaNet.networkTransport;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.tpa.Delivery;
import com.wm.util.tspace.ReservationInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

public class HttpNetworkTransport extends NetworkTransport {
	public static final String HTTP_SERVICE = "pub.client:http";

	/**
	 * Set from the response header only when the response carries a status, and set to 200 by
	 * sendSyncResponse.
	 */
	private String status = null;

	private String statusMessage = null;

	/**
	 * HTTP method passed to the client service on each try.
	 */
	private String method = "post";

	/**
	 * Request body bytes read on the first try and reused by later tries, so the data stream is
	 * read only once when retries are allowed.
	 */
	private byte[] streamCache = null;

	protected void makeTransportRequest() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		Delivery delivery = getDelivery();
		Utils.validateNull(delivery, "delivery", "ESRN.000000.000031");

		String host = delivery.getHost();
		int port = delivery.getPort();
		String location = delivery.getLocation();
		String url = null;
		if (port != 0)
			url = "http://" + host + ":" + port + location;
		else
			url = "http://" + host + location;
		// Stored so that send can show the URL in its retry log lines.
		setUrl(url);
		String userId = delivery.getUserName();
		String pwd = delivery.getPassword();
		InputStream dataStream = getDataStream();

		HashMap headers = getHeaders();

		IData data = null;
		IData resultIData = null;
		IData auth = Utils.createIData(null, "user", userId, "pass", pwd,
				"type", "Basic");
		IData headersIdata = Utils.getIdata(headers);

		try{
			// A ReservationInputStream is never cached, so from the second try on the request
			// fails at once. Unless this is the last allowed try, max retries drops by two, which
			// ends send's loop: with max retries 3, try 2 sets it to 1, and the failure count 2 is
			// then not below 1 + 1.
			if((dataStream instanceof ReservationInputStream) && (getActualTriesHappened()>1)){
				if(getActualTriesHappened() !=  getMaxRetries()+1){
					setMaxRetries(getMaxRetries()-2);
				}
				throw new RosettaNetException(RosettaNetModule
				.localize("ESRN.000000.000096"));	
			}
			// cache the stream
			if(getMaxRetries()>0 && !(dataStream instanceof ReservationInputStream)){
				
				// The stream is read into bytes only on the first try. With no retries allowed, or
				// for a ReservationInputStream, the stream itself is passed instead.
				if(getActualTriesHappened()==1){
					streamCache = Utils.readStream(dataStream);
				}
				// If the cache is null, data stays null and the service is called without it.
				if(streamCache != null){
					data = Utils.createIData(null, "bytes", streamCache);
				}
			}
			else{
				data = Utils.createIData(null, "stream", dataStream);
			}
			resultIData = Utils.executeService(
				HTTP_SERVICE,
				"url",
				 url,
				"method",
				 getMethod(),
				"data",
				 data,
				"auth",
				 auth,
				"headers",
				headersIdata
			);

		// The request headers are replaced by the response headers, or by null when none came
		// back, so callers read the response headers through getHeaders after the call.
		IData responseHeaders = (IData) ValuesEmulator.get(resultIData, "headers");
		if (null != responseHeaders) {
			headers = Utils.convertIdataToHashMap(responseHeaders);
			setHeaders(headers);
		} else {
			setHeaders(null);
		}
		String resultentEncodedUrl =
			ValuesEmulator.getString(resultIData, "encodedURL");
		setResultentEncodedUrl(resultentEncodedUrl);
		
		IData resultantHeader =	(IData) ValuesEmulator.get(resultIData, "header");
		if (resultantHeader != null) {	
			String status = (String) ValuesEmulator.get(resultantHeader, "status");
			if (status != null) {
				setStatus(status);			
			}
			String statusMessage =
				(String) ValuesEmulator.get(resultantHeader, "statusMessage");
			if (statusMessage != null) {
				setStatusMessage(statusMessage);	
			}
		}

		
		// A missing status or any 4xx or 5xx code fails the try with a RosettaNetException, which
		// send counts as a failed attempt and may retry.
		if (getStatus() == null
			|| getStatus().startsWith("4")
			|| getStatus().startsWith("5")) {

			if (getStatus() == null)
				throw new RosettaNetException(RosettaNetModule.localize("ESRN.000000.000094"));
			throw new RosettaNetException(RosettaNetModule.localize("ESRN.000000.000093", getStatus(),getStatusMessage()));
		}
		}catch(IOException io){
			// The RosettaNetException made here is thrown from a catch block, so it does not reach
			// the handler below and leaves the cache in place.
			throw new RosettaNetException(
			io,
			RosettaNetModule.localize("ESRN.000000.000095"));	 	
		}catch(RosettaNetException re){
			// disable caching if max retries are reached.
			if( getMaxRetries() > 0) {
				// The cached bytes are dropped after the last allowed try; with max retries 2 that
				// is the third try.
				if(getActualTriesHappened() == getMaxRetries()+1){
					streamCache = null;
				}
				
			}
			
			throw re;
	
		}

		//Setting response stream
		IData responseBody = (IData) ValuesEmulator.get(resultIData, "body");
		// Raw bytes are preferred and wrapped in a byte stream, otherwise the returned stream is
		// used as it is. With no body, the received stream is left unchanged.
		if (null != responseBody) {
			byte[] dataBytes =  (byte[]) ValuesEmulator.get(responseBody, "bytes");
			if(dataBytes != null){
				setRecivedStream(new ByteArrayInputStream(dataBytes));
			}else{
				InputStream responseStream = (InputStream) ValuesEmulator.get(responseBody, "stream");
				if (null != responseStream)
					setRecivedStream(responseStream);
			}
		}

		EstdLog.methodEnd("RosettaNet", 8);

	}
	
	private String resultentEncodedUrl = null;
	private static final String	SET_RESPONSE_CODE_SERVICE = "pub.flow:setResponseCode";
	private static final String SET_RESPONSE_SERVICE = "pub.flow:setResponse";
	private static final String	HTTP_200 = "200";
	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}


	public String getResultentEncodedUrl() {
		return resultentEncodedUrl;
	}

	public void setResultentEncodedUrl(String resultentEncodedUrl) {
		this.resultentEncodedUrl = resultentEncodedUrl;
	}
	
	/**
	 * Sets the HTTP response code, then, if there is a body, sends its bytes, with the content
	 * type when one is given.
	 */
	public void sendResponse(RosettaNetResponse rosettaNetResponse) throws NetworkTransportException {

		
		EstdLog.methodStart("RosettaNet", 8);
		String responseCode= rosettaNetResponse.getResponseCode();
		try {
			// The response code is set before the body, and it is set even when there is no body.
			Utils.executeService(SET_RESPONSE_CODE_SERVICE, "responseCode", responseCode); 
			InputStream responseStream = rosettaNetResponse.getInputStream();
			if (responseStream != null) {
				ContentType contentType = rosettaNetResponse.getResponseContentType(); 
				// The whole response stream is read into memory before it is set as the response.
				byte[] dataBytes =  Utils.getBytes(responseStream);
				if (contentType == null) {
					Utils.executeService(SET_RESPONSE_SERVICE, "response", dataBytes);
				} else {
					Utils.executeService(SET_RESPONSE_SERVICE, "response", dataBytes, "contentType", contentType.toString());
				}	
			}
		} catch (RosettaNetException e) {
			EstdLog.log(RosettaNetModule
			.localize("key"), 1, "RosettaNet", e);

			// Service failures reach the caller as a NetworkTransportException that wraps the
			// original exception.
			throw new NetworkTransportException(e);
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
	}

	protected void sendSyncResponse(HashMap headers) throws NetworkTransportException {
		
		EstdLog.methodStart("RosettaNet", 8);

		RosettaNetResponse rosettaNetResponse = new RosettaNetResponse();
		rosettaNetResponse.setInputStream(getDataStream());
		
		// A synchronous reply is always 200 OK, and this transport's own status fields are set to
		// match.
		rosettaNetResponse.setResponseCode(HTTP_200);
		setStatus(HTTP_200);
		setStatusMessage("OK");
		try {
			// The reply keeps the parameters of the incoming Content-Type, but its type becomes
			// Multipart/related: application/xml; boundary=b becomes Multipart/related;
			// boundary=b. If parsing fails, no content type is set on the response.
			String contentType = (String) headers.get("Content-Type");
			ContentType newContentType = new ContentType(contentType);
			newContentType.setPrimaryType("Multipart");
			newContentType.setSubType("related");
			rosettaNetResponse.setResponseContentType(newContentType);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		sendResponse(rosettaNetResponse);

		

		EstdLog.methodEnd("RosettaNet", 8);
	}

} // End class
