/*
 * Base for the RosettaNet transports. It holds the delivery, data stream, headers, received stream
 * and retry settings, and send runs the retry loop around the subclass's makeTransportRequest. The
 * getNetworkTransport factories pick a subclass from a trading partner agreement or from protocol
 * data; the agreement path also copies the retry count, wait and factor from the receiver's
 * corporation. Subclasses read the data stream, delivery and headers, and write back the URL,
 * response headers and received stream. When sendingBackResponse is set, send calls
 * sendSyncResponse once with the current headers and makes no retries.
 */
package com.wm.estd.rosettaNet.networkTransport;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.tpa.Corporation;
import com.wm.estd.rosettaNet.tpa.Delivery;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.estd.rosettaNet.tpa.TradingPartnerInfo;

import java.io.InputStream;
import java.util.HashMap;

public abstract class NetworkTransport {
	
	protected abstract void makeTransportRequest() throws RosettaNetException;
	
	/**
	 * Counts tries across every send call on this instance and is never reset here; subclasses
	 * treat a value of 1 as the first try.
	 */
	private int actualTriesHappened = 0;
	private int maxRetries = 0;
	
	private Delivery delivery = null;
	private InputStream dataStream;
	/**
	 * Holds the request headers before a call; subclasses replace them with the response headers,
	 * which may be null.
	 */
	private HashMap headers = new HashMap();
		
	private InputStream recivedStream = null;

	private boolean sendingBackResponse = false;
	protected abstract void sendSyncResponse(HashMap headers) throws NetworkTransportException ;
	public abstract void sendResponse(RosettaNetResponse rosettaNetResponse) throws NetworkTransportException;
	
	private String url = null;
	
	
	public HashMap getHeaders() {
		return headers;
	}
	public void setHeaders(HashMap headers) {
		this.headers = headers;
	}
	public InputStream getRecivedStream() {
		return recivedStream;
	}
	public void setRecivedStream(InputStream recivedStream) {
		this.recivedStream = recivedStream;
	}
	public InputStream getDataStream() {
		return dataStream;
	}
	public void setDataStream(InputStream dataStream) {
		this.dataStream = dataStream;
	}
	
	public Delivery getDelivery() {
		return delivery;
	}
	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}
	public int getMaxRetries() {
		return maxRetries;
	}
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
	public int getActualTriesHappened() {
		return actualTriesHappened;
	}
	public void setActualTriesHappened(int actualTriesHappened) {
		this.actualTriesHappened = actualTriesHappened;
	}
	
	public static NetworkTransport getNetworkTransport(
		TradingPartnerAgreement tradingPartnerAggrement)
	throws RosettaNetException {
	// Uses the receiver's preferred delivery.
	return getNetworkTransport(tradingPartnerAggrement, true);
	}

	
	public static NetworkTransport getNetworkTransport(
		TradingPartnerAgreement tradingPartnerAggrement, boolean primary)
	throws RosettaNetException {

	EstdLog.methodStart("RosettaNet", 8);
		TradingPartnerInfo receiver = tradingPartnerAggrement.getReceiver();
		Utils.validateNull(receiver, "tradingpartnerInfo", null);

		NetworkTransport result = null;
		Delivery delivery    = null;

		// A secondary request uses the secondary delivery and falls back to the preferred one when
		// there is none.
		if( primary)
			delivery = receiver.getPreferedDelivery();
		else {
			delivery = receiver.getSecondaryDelivery();
			if(delivery == null)
				delivery = receiver.getPreferedDelivery();
		}

		if (delivery.equals("http"))
			result = new HttpNetworkTransport();
		else if (delivery.equals("https")) {
		    TradingPartnerInfo sender      = tradingPartnerAggrement.getSender();
			// The HTTPS transport gets the receiver id and, when a sender exists, the sender id
			// that chooses its SSL key.
			if (sender == null){
				result = new HttpsNetworkTransport(
				receiver.getInternalId(), null);}			
			else	   
			{
				result = new HttpsNetworkTransport(
				receiver.getInternalId(), sender.getInternalId() );
			}
		}
		else if (delivery.equals("smtp")) {
			// The SMTP transport sends from the sender's preferred delivery.
			TradingPartnerInfo sender      = tradingPartnerAggrement.getSender();
			result = new SMTPNetworkTransport(sender.getPreferedDelivery());
		}

		// When no branch matched, the result is null and no settings are applied.
		if (result != null) {
			Corporation corporation = receiver.getCorporate();
			result.setDelivery(delivery);
			result.setMaxRetries(corporation.getDeliveryMaxRetries());
			result.setWaitBetweenRetries(corporation.getDeliveryRetryWait());
			result.setRetryFactory(corporation.getRetryFactor());
		}
      EstdLog.methodEnd("RosettaNet", 8);

		return result;
	}
	
	public static NetworkTransport getNetworkTransport(IData protocalInfo)
	throws RosettaNetException {

		EstdLog.methodStart("RosettaNet", 8);
		Utils.validateNull(protocalInfo, "protocalInfo", null);

		NetworkTransport result = null;

		// Only http and smtp are recognised, and any other value gives null. This path sets no
		// delivery and no retry settings.
		String delivery = ValuesEmulator.getString(protocalInfo, "protocol_type");

		if (delivery.equals("http"))
			result = new HttpNetworkTransport();
		else if (delivery.equals("smtp")) {
			result = new SMTPNetworkTransport(null);
		}

		EstdLog.methodEnd("RosettaNet", 8);

		return result;
	}
	/**
	 * Multiplies the wait after each failed try; both 1 and values of 0 or less keep the wait the
	 * same.
	 */
	private long retryFactory = 1;
	/**
	 * Milliseconds to sleep after a failed try; 0 means no pause.
	 */
	private long waitBetweenRetries = 0;
	
	public long getWaitBetweenRetries()
	{
		return waitBetweenRetries;
	}
	
	public void setWaitBetweenRetries(long waitBetweenRetries)
	{
		this.waitBetweenRetries = waitBetweenRetries;
	}
	
	public long getRetryFactory()
	{
		return retryFactory;
	}
	
	public void setRetryFactory(long retryFactory)
	{
		this.retryFactory = retryFactory;
	}
		
	public boolean isSendingBackResponse() {
		return sendingBackResponse;
	}

	public void setSendingBackResponse(boolean sendingBackResponse) {
		this.sendingBackResponse = sendingBackResponse;
	}
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	public void send() throws NetworkTransportException {
		EstdLog.methodStart("RosettaNet", 8);
		RosettaNetException lastE = null;
		if (sendingBackResponse == false) {
			long waitBetweenTries = getWaitBetweenRetries();
			long retryFactor      = getRetryFactory();
			// i counts failed tries, and the loop allows max retries plus one tries. The bound is
			// read again on each pass, so a subclass that lowers max retries ends the loop early.
			int i = 0;
			do {
				try {
					if(i > 0 )
						EstdLog.log("Retrying to URL: "+ getUrl() +" and retry count is: "+i, 3, "RosettaNet");
					// The counter is raised before the request, so the subclass sees 1 on the
					// first try of a fresh instance.
					setActualTriesHappened(getActualTriesHappened()+1);
					makeTransportRequest();
					lastE = null;
					break;
				} catch(RosettaNetException e){
					lastE = e;
					if(i > 0 )
						EstdLog.log("Retry "+ i +" of "+ getMaxRetries() + ",  Post to URL: " + getUrl()+
							" failed at service 'com.wm.estd.rosettaNet.networkTransport:send' with error: "+  
							lastE.getLocalizedMessage().toString(), 3, "RosettaNet");
					else
						EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
					i++;
					// With a wait of 1000, factor 2 and max retries 2, the failures sleep for
					// 1000, 2000 and 4000 ms; a pause also follows the last failed try.
					if(waitBetweenTries > 0) {
						try {
							Thread.sleep(waitBetweenTries); 
						}catch (Exception e1){
							EstdLog.log(e1.getMessage(), 1, "RosettaNet", e1);
						}
						if(retryFactor > 0)
							waitBetweenTries = waitBetweenTries * retryFactor;
					}
				}
			} while (i < getMaxRetries()+1 );
			if(lastE != null)
				EstdLog.log("Done retrying "+ getMaxRetries() +" time(s) to URL: " + getUrl(), 8, "RosettaNet");
		}else{
			// Exceptions from sendSyncResponse pass straight to the caller.
			sendSyncResponse(headers);
			lastE = null;
		}
		// Only the last failure is rethrown, wrapped in a NetworkTransportException; earlier
		// failures are only logged.
		if(lastE != null)
			throw new NetworkTransportException(lastE);
		EstdLog.methodEnd("RosettaNet", 8);    
	  	
	}	
}
