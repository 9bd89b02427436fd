/*
 * Sends outbound messages over HTTPS and loads the client key and certificate chain before the
 * first request of each instance. makeTransportRequest does this setup once, guarded by firstTime,
 * and then runs makeHttpsTransportRequest. That method follows the same steps as the HTTP
 * transport but with an https URL: it caches the body across tries, calls the HTTP client service,
 * checks the status, and stores the response headers, encoded URL and body. Key setup errors
 * arrive as a DeliveryException, are logged, and are rethrown as a RosettaNetException, so
 * NetworkTransport.send treats them like any failed try.
 */
package com.wm.estd.rosettaNet.networkTransport;

import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.tpa.Delivery;
import com.wm.util.tspace.ReservationInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class HttpsNetworkTransport extends HttpNetworkTransport {

	
	/**
	 * Partner ids used to choose the SSL key and chain; the sender id may be null.
	 */
	private String receiverInternalId = null;
	
	private String senderInternalId = null;

	private static final String SETSSLCERTS_TN_SERVICE = "wm.tn.security:setSSLKeyAndChain";
	/**
	 * This cache is separate from the parent's private one, so only makeHttpsTransportRequest
	 * reads and writes it.
	 */
	private byte[] streamCache = null;
	
	public HttpsNetworkTransport (String receiverInternalId,String senderInternalId){
		
		this.receiverInternalId = receiverInternalId;
		this.senderInternalId = senderInternalId;
	}
	
	/**
	 * Turns false only after key setup succeeds, so a failed setup runs again on the next try,
	 * while a successful one is not repeated.
	 */
	private boolean firstTime = true;
	protected void makeTransportRequest() throws RosettaNetException {
	
		EstdLog.methodStart("RosettaNet", 8);
		
		try {
			if (firstTime == true) {
				// use sender id, if supplied, else, use receiver id for service
				if (this.senderInternalId != null) {
					try {
						// With a sender id, the security service gets both ids. Any failure there
						// is rewrapped as a DeliveryException that carries the system log text.
						Utils.executeService(SETSSLCERTS_TN_SERVICE, "clientID", this.senderInternalId, "serverID", this.receiverInternalId);
					} catch (Exception e) {
						String excMsg = SystemLog2.getMessage(e);
						String msg = "Unable to set private key and certificate chain - "+excMsg;
						throw new DeliveryException(msg, e); 
					}
				} else {
					// Without a sender id, only the receiver id selects the key and chain.
					DeliveryUtils.setSslKeyAndChain(this.receiverInternalId);
				}
				firstTime = false;
			}
			
			// The parent's makeTransportRequest is not called; the whole request is made here.
			makeHttpsTransportRequest ();
		} catch (DeliveryException e) {
			EstdLog.log(e.getMessage(), 
                    1, "RosettaNet", e);
			throw new RosettaNetException(e);
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	
	private void makeHttpsTransportRequest() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		Delivery delivery = getDelivery();
		Utils.validateNull(delivery, "delivery", "ESRN.000000.000031");

		String host = delivery.getHost();
		int port = delivery.getPort();
		String location = delivery.getLocation();
		String url = null;
		if (port != 0)
		url = "https://" + host + ":" + port + location;
		else
		url = "https://" + host + location;
		setUrl(url);
		String userId = delivery.getUserName();
		String pwd = delivery.getPassword();
		InputStream dataStream = getDataStream();
		HashMap headers = getHeaders();

		IData data = null;
		IData resultIData = null;
		try{
			// As in the HTTP transport, a ReservationInputStream is never cached, so any later try
			// fails at once. Short of the last try, max retries drops by two, which ends send's
			// loop.
			if((dataStream instanceof ReservationInputStream) && (getActualTriesHappened()>1)){
				if(getActualTriesHappened() !=  getMaxRetries()+1){
					setMaxRetries(getMaxRetries()-2);
				}
				throw new RosettaNetException(RosettaNetModule
				.localize("ESRN.000000.000096"));	
			}
			// cache the stream
			if(getMaxRetries()>0 && !(dataStream instanceof ReservationInputStream)){
				
				// The body is read into this class's cache on the first try and reused on later
				// tries.
				if(getActualTriesHappened()==1){
					streamCache = Utils.readStream(dataStream);
				}
				if(streamCache != null){
					data = Utils.createIData(null, "bytes", streamCache);
				}
			}
			else{
				data = Utils.createIData(null, "stream", dataStream);
			}
			IData auth = Utils.createIData(null, "user", userId, "pass", pwd,
			"type", "Basic");
		
			IData headersIdata = Utils.getIdata(headers);
			resultIData = Utils.executeService(
				HTTP_SERVICE,
				"url", url,
				"method", getMethod(),
				"data", data,
				"auth", auth,
				"headers", headersIdata
			);

		IData responseHeaders = (IData) ValuesEmulator.get(resultIData, "headers");
		if (responseHeaders != null) {
			headers = Utils.convertIdataToHashMap(responseHeaders);
			setHeaders(headers);
		} else {
			setHeaders(null);
		}
		
		IData resultantHeader = (IData) ValuesEmulator.get(resultIData, "header");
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

		// A null status or a 4xx or 5xx code fails the try, so send may retry it.
		if (getStatus() == null || 
		    getStatus().startsWith("4") ||
		    getStatus().startsWith("5")) {

			if (getStatus() == null)
				throw new RosettaNetException(
				RosettaNetModule.localize("ESRN.000000.000094"));
			throw new RosettaNetException(
			RosettaNetModule.localize("ESRN.000000.000093", getStatus(),
			getStatusMessage()));
		}
	    }catch(IOException io){
			// This exception is thrown from a catch block, so it skips the cache-clearing handler
			// below.
			throw new RosettaNetException(
			io,
			RosettaNetModule.localize("ESRN.000000.000095"));
	
		}catch(RosettaNetException re){
			// disable caching if max retries are reached.
			if( getMaxRetries() > 0) {
				// The cache is dropped only after the last allowed try.
				if(getActualTriesHappened() == getMaxRetries()+1){
					streamCache = null;
				}
				
			}
			
			throw re;
	
		}
		
		// Unlike the HTTP transport, this one stores the encoded URL only after the status check
		// has passed.
		String resultentEncodedUrl = ValuesEmulator.getString(resultIData,"encodedURL");
		setResultentEncodedUrl(resultentEncodedUrl);

		//Setting response stream
		IData responseBody = (IData)ValuesEmulator.get(resultIData, "body");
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


} // End class
