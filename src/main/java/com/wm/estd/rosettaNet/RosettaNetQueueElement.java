/*
 * Defers processing of one received RosettaNet request to the shared queue. addToQueueContainer
 * wraps the request and its transport in an element and adds it to the default QueueContainer.
 * When the queue later calls execute, a new RequestHandler processes the request with a fresh
 * RosettaNetResponse.
 */
package com.wm.estd.rosettaNet;

import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.queue.QueueContainer;
import com.wm.estd.common.queue.QueueElement;
import com.wm.estd.rosettaNet.transport.Transport;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RosettaNetQueueElement extends QueueElement {
	
	private RosettaNetRequest rnRequest;
	
	private Transport transport;

	public static void addToQueueContainer(RosettaNetRequest rnRequest, Transport transport) throws RosettaNetException {
		
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
		
		QueueContainer queContainer = QueueContainer.getDefault();
		
		// Without a default container nothing is queued, and the caller gets a checked exception
		// instead of a silently dropped request.
		if(queContainer == null){
		
			throw new RosettaNetQueContainerNotFoundException();
		
		}
		
		RosettaNetQueueElement rosettaNetQueueElement = new RosettaNetQueueElement(rnRequest, transport);
		
		queContainer.addQueueElement(rosettaNetQueueElement);

		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
		
	}
	
	public RosettaNetQueueElement(RosettaNetRequest rnRequest, 
			Transport transport) {
		
		this.rnRequest = rnRequest;
		
		this.transport = transport;
	
	}

	/**
	 * Any exception from the handler is logged three ways: the stack trace as text, a localized
	 * log entry and standard error. It is not rethrown, so this method returns true whether or not
	 * processing succeeded.
	 */
	public boolean execute(){

		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);

		//create request handler instance
		RequestHandler requestHandler = new RequestHandler();
				
		//execute request handler receive
		try {
			
			requestHandler.receive(getRnRequest(), new RosettaNetResponse(), getTransport(), false);
			
		} catch (Exception e) {

			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			EstdLog.log("-#####@- Caught Exception in RNQueueElement.execute():"+sw.toString() );
			
			EstdLog.log(RosettaNetModule.localize("ESRN.000000.000028"), 4,
					RosettaNetModule.MODULE_NAME, e);
			e.printStackTrace();
		}
		
		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);

		return true;
		
	}
	
	/**
	 * Reports zero retries to the queue framework for every element of this type.
	 */
	public int getMaxRetries(){
		return 0;
	}

	public RosettaNetRequest getRnRequest() {
		return rnRequest;
	}

	public Transport getTransport() {
		return transport;
	}

	public void setRnRequest(RosettaNetRequest rnRequest) {
		this.rnRequest = rnRequest;
	}

	public void setTransport(Transport transport) {
		this.transport = transport;
	}

}
