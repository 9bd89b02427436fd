/*
 * Runs RosettaNet transport operations as pipeline services: two inbound services hand a received
 * document to a RequestHandler, and several outbound services each call a different RequestHandler
 * send method. Every outbound service reads a payload and a TradingPartnerAgreement from the
 * pipeline and builds a RosettaNetRequest whose identifiers come from the "parameters" document.
 * It pairs that request with a RosettaNetResponse carrying a NetworkTransport chosen from the
 * agreement, and both go to a RequestHandler bound to the same pipeline. HTTP status details are
 * read back after sending. A finally block in each outbound service calls logIntoPRT, which writes
 * sendFailed into the pipeline, writes a conversation log entry when a conversation ID is known,
 * and stores the status code on the response.
 */
package wm.estd.rosettaNet;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.DataIntegrityException;
import com.wm.estd.rosettaNet.InstanceIdentifier;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.ProcessRunTimeHandle;
import com.wm.estd.rosettaNet.RequestHandler;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.RosettaNetRequest;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.networkTransport.HttpNetworkTransport;
import com.wm.estd.rosettaNet.networkTransport.NetworkTransport;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.estd.rosettaNet.trp.RosettaNetContentHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Holds only static services and keeps no state, so the shared _instance and the helpers below
 * carry no data between calls.
 */
public final class transportHandlers
{
	

	// fields

	static final transportHandlers _instance = new transportHandlers();

	static transportHandlers _newInstance() {
		return new transportHandlers();
	}

	/**
	 * A plain cast: null passes through, and any object of another type raises ClassCastException.
	 */
	static transportHandlers _cast(Object o) {
		return (transportHandlers) o;
	}

	
	/**
	* Process incoming document  
	*
	*/
	public static void processDocument (IData pipeline) throws ServiceException
	{
		// --- <<IS-START(processDocument)>> ---
		EstdLog.methodStart("RosettaNet", 8);
		// Inbound documents are read with extractPayloadFromInput, while the outbound services
		// below use extractPayloadFromDocument.
		Payload payload = Payload.extractPayloadFromInput(pipeline);
		String cid = (String)ValuesEmulator.get(pipeline, "cid");
		
		RequestHandler reqHandler = new RequestHandler();
		reqHandler.setPipeLine(pipeline);
		
		// A missing cid leaves instanceID null, so the handler starts without an existing
		// conversation; a present cid is wrapped so the handler can continue that conversation.
		InstanceIdentifier instanceID = null;
		if(cid != null)
			instanceID = new InstanceIdentifier(cid);
		
		try {
			// The handler returns the identifier to use from now on; when it returns null, the
			// incoming cid, if any, is kept and later written back unchanged.
			instanceID = reqHandler.processDocument(payload, instanceID);
			if(instanceID != null)
				cid = instanceID.getConversationId();
		} catch (RosettaNetException e) {
			EstdLog.log("Error in 'processDocument'", 1, "RosettaNet", e);
			// On this path the pipeline's cid is not updated and methodEnd is not logged.
			throw new ServiceException(e);
		}
		
		// Writing only a non-null cid means a pipeline that arrived without cid and got no
		// identifier back gains no cid key.
		if(cid != null)
			ValuesEmulator.put(pipeline, "cid", cid);		 	
		
		EstdLog.methodEnd("RosettaNet", 8);
		// --- <<IS-END>> ---

                
	}



	public static void sendSynchronousResponse (IData pipeline) throws ServiceException
	{
		// --- <<IS-START(sendSynchronousResponse)>> ---
		EstdLog.methodStart("RosettaNet", 8);
		RequestHandler reqHandler = new RequestHandler();
		reqHandler.setPipeLine(pipeline);
		// failed becomes false only as the last statement of the try block, so any exception
		// before that point is reported as a failure by the finally block.
		boolean failed = true;
		
		RosettaNetRequest rosettaNetRequest = null;
		RosettaNetResponse rosettaNetResponse = null;
		HttpNetworkTransport httpTransport = null;
		String responseCode = null;
		String statusMessage = null;
		// Unlike the other outbound services, the log prefix here is the shared PRT_SERVICE
		// constant.
		String serviceName = PRT_SERVICE;
		String errorMessage = null;
		
	
		// This code survives only when the send completes; the finally block replaces it with 076
		// for a failure without a message or 075 when errorMessage was set.
		String errorCode = "ESRN.000000.000077";	
	
		try {
			//	extract the payload value
			Payload payload = Payload.extractPayloadFromDocument(pipeline);
			// This setting is overwritten below, so the final value comes only from the process's
			// validate-output flag and is false when the agreement has no process.
			payload.setValidatePayloadRequired(true);
	
			//extract TPA for pipeline.
			VirtualObject tpaObject = VirtualObjectFactory.readObject(pipeline, "TPA", TradingPartnerAgreement.class);
			// Anything other than a TradingPartnerAgreement, including null, sets errorMessage
			// before throwing, so the finally block logs it with the error-message code.
			if( !(tpaObject instanceof TradingPartnerAgreement) ) {
				errorMessage = RosettaNetModule.localize("ESRN.000000.000036");
				throw new ServiceException(errorMessage);
			}
			TradingPartnerAgreement tpa = (TradingPartnerAgreement) tpaObject;
			
			rosettaNetRequest = new RosettaNetRequest();
			// The DTD name is copied only when the agreement has a process; otherwise the payload
			// keeps the name it was extracted with.
			if(tpa.getProcess() != null)
				payload.dtdName = tpa.getProcess().getDTD() ;
			rosettaNetRequest.setPayload(payload);
			rosettaNetRequest.setTradingPartnerAggrement(tpa);
			if(tpa.getProcess() != null && tpa.getProcess().getValidateOutput()){
				payload.setValidatePayloadRequired(true);
			}else{
				payload.setValidatePayloadRequired(false);
			}
			// Identifiers must be on the request before the response and transport are built; a
			// missing "parameters" document stops the service here.
			retriveInstanceIdentifiersBeforeSending(pipeline,rosettaNetRequest);
			rosettaNetResponse = new RosettaNetResponse();
			// The same transport object is stored on the response and flagged below, so the flag
			// and later status reads apply to what the handler sends through.
			NetworkTransport networkTransport = NetworkTransport.getNetworkTransport(tpa);
			rosettaNetResponse.setNetworkTransport(networkTransport);
			String transportName = tpa.getFullyQualifiedTransportName();
	
			//	synchronous responses are rejected for RNIF 1.1
			if(!transportName.equals("RNIF 1.1")){	
				networkTransport.setSendingBackResponse(true);
				// The transport is flagged as sending back a response before the synchronous
				// handle runs, and the message is still sent through the handler afterwards.
				ProcessRunTimeHandle.sendSynchronousResponse(rosettaNetRequest, rosettaNetResponse);
			}
			else {
				throw new ServiceException(RosettaNetModule.localize("ESRN.000000.000090"));
			}
		
			// Send as a receipt acknowledgement when the pipeline asks for it
			String receiptAckResponse = ValuesEmulator.getString(pipeline,"receiptAckResponse");
			// Only a case-insensitive "true" takes the receipt-acknowledgement path; a missing key
			// or any other value, such as "yes", falls through to the ordinary send.
			if(receiptAckResponse != null && receiptAckResponse.equalsIgnoreCase("true")) {
					reqHandler.sendReceiptAck(rosettaNetRequest, rosettaNetResponse);
			}
			else {
					reqHandler.send(rosettaNetRequest, rosettaNetResponse);
			}
			
		
			// Status is captured only for an HttpNetworkTransport; other transports leave
			// responseCode and statusMessage null, so logIntoPRT reports just the URL.
			if(rosettaNetResponse != null && rosettaNetResponse.getNetworkTransport() != null 
				&& rosettaNetResponse.getNetworkTransport() instanceof HttpNetworkTransport ) {
		
				httpTransport = (HttpNetworkTransport)rosettaNetResponse.getNetworkTransport();
				if(httpTransport != null){
					responseCode = httpTransport.getStatus();
					statusMessage = httpTransport.getStatusMessage();
				}					
					
			}
	
			failed = false;	
		
		} catch (VirtualObjectException e) {
			
			EstdLog.log("Error in 'sendSynchronousResponse'", 1, "RosettaNet", e);
            errorMessage = e.getMessage();
            throw new ServiceException(e);
	
		} catch (RosettaNetException e) {
			
			EstdLog.log("Error in 'sendSynchronousResponse'", 1, "RosettaNet", e);
			// Recording the message makes the finally block choose code 075 and ERROR level.
			errorMessage = e.getLocalizedMessage().toString();
			throw new ServiceException(e);
	
		} finally {
			// Three outcomes: a completed send keeps 077 and logs at MESSAGE level; a failure with
			// no recorded message uses 076 at WARNING; any recorded errorMessage uses 075 at
			// ERROR. logIntoPRT runs in every case, including while an exception propagates.
			if (errorMessage == null) {
				if (failed) {
					errorCode = "ESRN.000000.000076";		
				}
				logIntoPRT(!failed, pipeline, rosettaNetRequest, rosettaNetResponse, 
					 serviceName, responseCode, statusMessage, errorMessage, errorCode, false);				
			} else {
				errorCode = "ESRN.000000.000075";	
				logIntoPRT(!failed, pipeline,rosettaNetRequest, rosettaNetResponse, 
					 serviceName, responseCode, statusMessage, errorMessage, errorCode, false);				
			}
				
		}
		
		
		EstdLog.methodEnd("RosettaNet", 8);
		// --- <<IS-END>> ---

                
	}



	/**
	 * Fills the request's identifiers from the pipeline; every outbound service calls it after
	 * setting payload and agreement and before creating the response.
	 */
	private static void retriveInstanceIdentifiersBeforeSending(IData pipeline, RosettaNetRequest request) 
								throws RosettaNetException {
	
				
		EstdLog.methodStart("RosettaNet", 8);
		
		//	extract parameters container
		IData parametersCont = (IData)ValuesEmulator.get(pipeline, "parameters");
			
		// Without the "parameters" document nothing on the request is set and the calling service
		// stops.
		if(parametersCont == null)
			throw new DataIntegrityException("parameters");
			
	
		
		//	extract the conversation ID
		String myConversationId  = ValuesEmulator.getString(parametersCont, "id");
		
		//	generate my instance Identifier
		InstanceIdentifier myInstanceIdentifier = new InstanceIdentifier(myConversationId);
	
		//	extract my IData container
		IData myInstanceIdentifierIdata = (IData)ValuesEmulator.get(parametersCont, "myInstanceIdentifier");
		// The conversation ID built from "id" is what logIntoPRT later reads to decide whether a
		// conversation log entry is written.
		myInstanceIdentifier.setIData(myInstanceIdentifierIdata);
		request.setMyIdentifier( myInstanceIdentifier );
	
	
		//	extract partner instance identifier ID.
		IData partnerInstanceIdentifierIdata = (IData)ValuesEmulator.get(parametersCont, "partnerInstanceIdentifier");
		
		// The partner identifier is optional; when absent, the request's partner identifier is
		// left unset.
		if(partnerInstanceIdentifierIdata != null) {
			InstanceIdentifier partnerInstanceIdentifier = new InstanceIdentifier(partnerInstanceIdentifierIdata);
			request.setPartnerIdentifier(partnerInstanceIdentifier);			
		}
		
		// The whole pipeline becomes the request context, not only the "parameters" document.
		request.setRequestContext(pipeline);
		
		EstdLog.methodEnd("RosettaNet", 8);
	
	}

	public static void send (IData pipeline) throws ServiceException
	{
		// --- <<IS-START(send)>> ---
		EstdLog.methodStart("RosettaNet", 8);
		RequestHandler reqHandler = new RequestHandler();
		reqHandler.setPipeLine(pipeline);
		RosettaNetRequest rosettaNetRequest  = null;
		RosettaNetResponse rosettaNetResponse = null;
		boolean failed = true;
		HttpNetworkTransport httpTransport = null;
		String responseCode = null;
		String statusMessage = null;
		String errorMessage = null;
		// Kept only for a completed send; the finally block uses 065 for a failure without a
		// message and 060 when errorMessage was set.
		String errorCode = "ESRN.000000.000066";		
		// Prefix of every log line this service writes through logIntoPRT.
		String serviceName = "service wm.estd.rosettaNet.transportHandlers:send";
		try {
			//	extract the payload value
			Payload payload 					= Payload.extractPayloadFromDocument(pipeline);	
			// Overwritten below from the agreement's validate-output flag, the same as in
			// sendSynchronousResponse.
			payload.setValidatePayloadRequired(true);
		
			//extract TPA for pipeline.
			VirtualObject tpaObject = VirtualObjectFactory.readObject(pipeline, "TPA", TradingPartnerAgreement.class);
			if( !(tpaObject instanceof TradingPartnerAgreement) ) {
				errorMessage = RosettaNetModule.localize("ESRN.000000.000036");
				throw new ServiceException(errorMessage);
			}
			TradingPartnerAgreement tpa = (TradingPartnerAgreement) tpaObject;
		
			rosettaNetRequest 					= new RosettaNetRequest();
			rosettaNetRequest.setPayload(payload);
			rosettaNetRequest.setTradingPartnerAggrement(tpa);
	
			if(tpa.getProcess() != null && tpa.getProcess().getValidateOutput()){
				payload.setValidatePayloadRequired(true);
			}else{
				payload.setValidatePayloadRequired(false);	
			}
		
			if(tpa.getProcess() != null)
				payload.dtdName = tpa.getProcess().getDTD() ;						
		
			retriveInstanceIdentifiersBeforeSending(pipeline,rosettaNetRequest);
			
			rosettaNetResponse 				= new RosettaNetResponse();
			NetworkTransport networkTransport 	= NetworkTransport.getNetworkTransport(tpa);
			rosettaNetResponse.setNetworkTransport(networkTransport);
			
			// A single asynchronous send; unlike sendSynchronousResponse there is no synchronous
			// step and no receipt-acknowledgement branch.
			reqHandler.send(rosettaNetRequest, rosettaNetResponse);
		
			if(rosettaNetResponse != null && rosettaNetResponse.getNetworkTransport() != null 
				&& rosettaNetResponse.getNetworkTransport() instanceof HttpNetworkTransport ) {
		
				httpTransport = (HttpNetworkTransport)rosettaNetResponse.getNetworkTransport();
				if(httpTransport != null){
				responseCode = httpTransport.getStatus();
				statusMessage = httpTransport.getStatusMessage();
				}					
					
			}
		
			// Reached only when the handler and the status reads completed without an exception.
			failed = false;
		
		} catch (VirtualObjectException e) {
			
			errorMessage = e.getMessage();
			EstdLog.log("Error in 'send'", 1, "RosettaNet", e);
			throw new ServiceException(e);
	
		} catch (RosettaNetException e) {
			
			EstdLog.log("Error in 'send'", 1, "RosettaNet", e);
			errorMessage = e.getLocalizedMessage().toString();
			throw new ServiceException(e);
		
		} finally {
			// Same three-way choice as the other senders: 066 at MESSAGE on success, 065 at
			// WARNING on failure without a message, 060 at ERROR with a message.
			if (errorMessage == null) {
				if (failed) {
					errorCode = "ESRN.000000.000065";		
				}				
				logIntoPRT(!failed, pipeline, rosettaNetRequest, rosettaNetResponse, 
					 serviceName, responseCode, statusMessage, errorMessage, errorCode, false);
			} else {
				errorCode = "ESRN.000000.000060";				
				logIntoPRT(!failed, pipeline, rosettaNetRequest, rosettaNetResponse, 
					 serviceName, responseCode, statusMessage, errorMessage, errorCode, false);
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
		// --- <<IS-END>> ---

                
	}



	public static void sendException (IData pipeline) throws ServiceException
	{
		// --- <<IS-START(sendException)>> ---
		EstdLog.methodStart("RosettaNet", 8);
		RequestHandler reqHandler = new RequestHandler();
		reqHandler.setPipeLine(pipeline);
		boolean failed = true;
		RosettaNetRequest rosettaNetRequest = null;
		RosettaNetResponse rosettaNetResponse = null;
		HttpNetworkTransport httpTransport = null;
		String responseCode = null;
		String statusMessage = null;
		String errorMessage = null;
		String errorCode = "ESRN.000000.000068";		
		String serviceName = "service wm.estd.rosettaNet.transportHandlers:sendException";
		try {
			//	extract the payload value
			Payload payload 					= Payload.extractPayloadFromDocument(pipeline);
			
			//extract TPA for pipeline.
			VirtualObject tpaObject = VirtualObjectFactory.readObject(pipeline, "TPA", TradingPartnerAgreement.class);
			if( !(tpaObject instanceof TradingPartnerAgreement) ) {
				errorMessage = RosettaNetModule.localize("ESRN.000000.000036");
				throw new ServiceException(errorMessage);
			}
			TradingPartnerAgreement tpa = (TradingPartnerAgreement) tpaObject;
			
			rosettaNetRequest 					= new RosettaNetRequest();
			rosettaNetRequest.setPayload(payload);
			rosettaNetRequest.setTradingPartnerAggrement(tpa);
	
			retriveInstanceIdentifiersBeforeSending(pipeline,rosettaNetRequest);
	
			rosettaNetResponse 				= new RosettaNetResponse();
	
			NetworkTransport networkTransport 	= NetworkTransport.getNetworkTransport(tpa);	
			rosettaNetResponse.setNetworkTransport(networkTransport);
			// The reason text from the pipeline is handed unchanged to the handler's
			// sendException.
			String reason = ValuesEmulator.getString(pipeline,"reason");
			// Exception details are loaded into the response before any send, so both the
			// synchronous step and the later send carry them.
			rosettaNetResponse.extractExceptionFromPipeline(pipeline);
	
			String transportName = tpa.getFullyQualifiedTransportName();
			// The synchronous step runs only when the agreement has a process marked sync; the
			// handler's sendException is called afterwards either way.
			if(tpa.getProcess() != null && tpa.getProcess().getSync()) {
			
				//	synchronous responses are rejected for RNIF 1.1
				if(!transportName.equals("RNIF 1.1")){		
					networkTransport.setSendingBackResponse(true);
					ProcessRunTimeHandle.sendSynchronousResponse(rosettaNetRequest, rosettaNetResponse);
				}
				else {
					// Thrown without setting errorMessage, so this rejection is logged with code
					// 067 at WARNING level.
					throw new ServiceException(RosettaNetModule.localize("ESRN.000000.000090"));
				}
				
			}
			reqHandler.sendException(rosettaNetRequest, rosettaNetResponse,reason);
		
			if(rosettaNetResponse != null && rosettaNetResponse.getNetworkTransport() != null 
				&& rosettaNetResponse.getNetworkTransport() instanceof HttpNetworkTransport ) {
		
				httpTransport = (HttpNetworkTransport)rosettaNetResponse.getNetworkTransport();
				if(httpTransport != null){
				responseCode = httpTransport.getStatus();
				statusMessage = httpTransport.getStatusMessage();
				}
			}
		
			failed = false;	
		
		} catch (VirtualObjectException e) {
	
			errorMessage = e.getMessage();
			EstdLog.log("Error in 'sendException'", 1, "RosettaNet", e);
			throw new ServiceException(e);
		
		} catch (RosettaNetException e) {
	
			EstdLog.log("Error in 'sendException'", 1, "RosettaNet", e);
			
			errorMessage = e.getLocalizedMessage().toString();
			throw new ServiceException(e);
		
		} finally {
			// Codes for this service: 068 on success, 067 for a failure without a message, 064
			// when errorMessage was set.
			if (errorMessage == null) {
				if (failed) {
					errorCode = "ESRN.000000.000067";		
				}				
				logIntoPRT(!failed, pipeline, rosettaNetRequest, rosettaNetResponse, 
					 serviceName, responseCode, statusMessage, errorMessage, errorCode, false);		
			} else {
				errorCode = "ESRN.000000.000064";		
				logIntoPRT(!failed, pipeline,rosettaNetRequest, rosettaNetResponse, 
					 serviceName, responseCode, statusMessage, errorMessage, errorCode, false);		
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
		// --- <<IS-END>> ---

                
	}



	public static void sendNOF (IData pipeline) throws ServiceException
	{
		// --- <<IS-START(sendNOF)>> ---
		EstdLog.methodStart("RosettaNet", 8);
		RequestHandler reqHandler = new RequestHandler();
		reqHandler.setPipeLine(pipeline);
		
		RosettaNetRequest rosettaNetRequest = null;
		RosettaNetResponse rosettaNetResponse = null;
		boolean failed = true;
		HttpNetworkTransport httpTransport = null;
		String responseCode = null;
		String statusMessage = null;
		String errorMessage = null;
		String errorCode = "ESRN.000000.000070";		
		String serviceName = "service wm.estd.rosettaNet.transportHandlers:sendNOF";
		try {
			//	extract the payload value
			Payload payload = Payload.extractPayloadFromDocument(pipeline);
	
			//extract TPA for pipeline.
			VirtualObject tpaObject = VirtualObjectFactory.readObject(pipeline, "TPA", TradingPartnerAgreement.class);
			if( !(tpaObject instanceof TradingPartnerAgreement) ) {
				errorMessage = RosettaNetModule.localize("ESRN.000000.000036");
				throw new ServiceException(errorMessage);
			}
			TradingPartnerAgreement tpa = (TradingPartnerAgreement) tpaObject;
	
			rosettaNetRequest = new RosettaNetRequest();
			rosettaNetRequest.setPayload(payload);
			rosettaNetRequest.setTradingPartnerAggrement(tpa);
			retriveInstanceIdentifiersBeforeSending(pipeline,rosettaNetRequest);
	
			rosettaNetResponse = new RosettaNetResponse();
			// The only service here that uses the two-argument getNetworkTransport, passing false.
			NetworkTransport networkTransport = NetworkTransport.getNetworkTransport(tpa, false);
			rosettaNetResponse.setNetworkTransport(networkTransport);
			
			// The HTTP status reads that follow run only after the handler returns without an
			// exception.
			reqHandler.sendNOF(rosettaNetRequest, rosettaNetResponse);
		
			if(rosettaNetResponse != null && rosettaNetResponse.getNetworkTransport() != null 
				&& rosettaNetResponse.getNetworkTransport() instanceof HttpNetworkTransport ) {
	
				httpTransport = (HttpNetworkTransport)rosettaNetResponse.getNetworkTransport();
				if(httpTransport != null){
					responseCode = httpTransport.getStatus();
					statusMessage = httpTransport.getStatusMessage();
				}						
					
			}
		
			failed = false;	
		
		} catch ( VirtualObjectException e) {
	
			EstdLog.log("Error in 'sendNOF'", 1, "RosettaNet", e);
			errorMessage = e.getMessage();
			throw new ServiceException(e);
	
		}catch (RosettaNetException e) {
	
			EstdLog.log("Error in 'sendNOF'", 1, "RosettaNet", e);
			errorMessage = e.getLocalizedMessage().toString();
			throw new ServiceException(e);
	
		} finally {
			// Codes for this service: 070 on success, 069 for a failure without a message, 063
			// when errorMessage was set.
			if (errorMessage == null) {
				if (failed) {
					errorCode = "ESRN.000000.000069";		
				}				
				logIntoPRT(!failed, pipeline, rosettaNetRequest, rosettaNetResponse,
					serviceName, responseCode, statusMessage, errorMessage, errorCode, false);		
			} else {
				errorCode = "ESRN.000000.000063";		
				logIntoPRT(!failed, pipeline,rosettaNetRequest, rosettaNetResponse,
					serviceName, responseCode, statusMessage, errorMessage, errorCode, false);		
			}					
				
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
		// --- <<IS-END>> ---

                
	}



	public static void receive (IData pipeline) throws ServiceException
	{
		// --- <<IS-START(receive)>> ---
		EstdLog.methodStart("RosettaNet", 8);
		// Created outside the try block so the catch can still use it to write the exception into
		// the pipeline.
		RosettaNetResponse rnResponse = new RosettaNetResponse();
		try {
			RequestHandler requestHandler = new RequestHandler();
			RosettaNetRequest rosettaNetRequest = new RosettaNetRequest();
			RosettaNetContentHandler rnContentHandler = new RosettaNetContentHandler();
			// The content handler fills both request and response from the pipeline before the
			// handler is bound to the pipeline and called.
			rnContentHandler.populateRosettaNetRequestForReceive(pipeline,  rosettaNetRequest, rnResponse);
			requestHandler.setPipeLine(pipeline);
			requestHandler.receive(rosettaNetRequest, rnResponse);
		
		} catch (RosettaNetException e) {
			// The stack trace goes to standard error and is also captured as text for the EstdLog
			// entry.
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			EstdLog.log("-#####@- Caught exception in transportHandlers.receive():" + sw.toString());
			EstdLog.log("Error in 'receive'", 1, "RosettaNet", e);
			// The exception is written into the pipeline before the rethrow, so the caller's
			// pipeline holds its details even though the service fails; receive never calls
			// logIntoPRT.
			rnResponse.populatePipelineWithException(pipeline, e);
			throw new ServiceException(e);
		
		}
		EstdLog.methodEnd("RosettaNet", 8);

		// --- <<IS-END>> ---

                
	}



	public static void sendReceiptAck (IData pipeline) throws ServiceException
	{
		// --- <<IS-START(sendReceiptAck)>> ---
		EstdLog.methodStart("RosettaNet", 8);
		RequestHandler reqHandler = new RequestHandler();
		reqHandler.setPipeLine(pipeline);
		
		boolean failed = true;
		RosettaNetRequest rosettaNetRequest = null;
		RosettaNetResponse rosettaNetResponse = null;
		HttpNetworkTransport httpTransport = null;
		String responseCode = null;
		String statusMessage = null;
		String errorMessage = null;
		String errorCode = "ESRN.000000.000072";		
		String serviceName = "service wm.estd.rosettaNet.transportHandlers:sendReceiptAck";
		
		try {
			//	extract the payload value
			Payload payload = Payload.extractPayloadFromDocument(pipeline);
		
			//extract TPA for pipeline.
			VirtualObject tpaObject = VirtualObjectFactory.readObject(pipeline, "TPA", TradingPartnerAgreement.class);
			// Here the error text is a fixed English string instead of a localized message.
			if( !(tpaObject instanceof TradingPartnerAgreement) ) {
				errorMessage = "Internal Error while reading the TPA from the pipeline.";
				throw new ServiceException(errorMessage);
			}
			TradingPartnerAgreement tpa = (TradingPartnerAgreement) tpaObject;
		
			// The inner catch turns RosettaNetException into ServiceException, so the outer
			// RosettaNetException catch only handles exceptions from the statements before this
			// block.
			try {
		
				rosettaNetRequest = new RosettaNetRequest();
				rosettaNetRequest.setPayload(payload);
				rosettaNetRequest.setTradingPartnerAggrement(tpa);
				retriveInstanceIdentifiersBeforeSending(pipeline,rosettaNetRequest);
		
				rosettaNetResponse = new RosettaNetResponse();
				NetworkTransport networkTransport = NetworkTransport.getNetworkTransport(tpa);
				rosettaNetResponse.setNetworkTransport(networkTransport);
				reqHandler.sendReceiptAck(rosettaNetRequest, rosettaNetResponse);
			
				if(rosettaNetResponse != null && rosettaNetResponse.getNetworkTransport() != null 
					&& rosettaNetResponse.getNetworkTransport() instanceof HttpNetworkTransport ) {
		
					httpTransport = (HttpNetworkTransport)rosettaNetResponse.getNetworkTransport();
					if(httpTransport != null) {
						responseCode = httpTransport.getStatus();
						statusMessage = httpTransport.getStatusMessage();
					}					
					
				}
			
				failed = false;	
			
			} catch (RosettaNetException e) {
	
				EstdLog.log("Error in 'sendReceiptAck'", 1, "RosettaNet", e);
				errorMessage = e.getLocalizedMessage().toString();
				// Only the message text is passed on, so the original exception is not the cause;
				// errorMessage is set, so the finally block uses code 061.
				throw new ServiceException(errorMessage);
			}
	
		} catch (VirtualObjectException e) {
	
			EstdLog.log("Error in 'sendReceiptAck'", 1, "RosettaNet", e);
			errorMessage = e.getMessage();
			throw new ServiceException(e);
		
		} catch (RosettaNetException e) {
	
			EstdLog.log("Error in 'sendReceiptAck'", 1, "RosettaNet", e);
			errorMessage = e.getLocalizedMessage().toString();
			throw new ServiceException(e);
		
		} finally {
			// Codes for this service: 072 on success, 071 for a failure without a message, 061
			// when errorMessage was set.
			if (errorMessage == null) {
				if (failed) {
					errorCode = "ESRN.000000.000071";		
				}					
				logIntoPRT(!failed, pipeline, rosettaNetRequest, rosettaNetResponse,
					 serviceName, responseCode, statusMessage, errorMessage, errorCode, false);					
			} else {
				errorCode = "ESRN.000000.000061";		
				logIntoPRT(!failed, pipeline,rosettaNetRequest, rosettaNetResponse,
					 serviceName, responseCode, statusMessage, errorMessage, errorCode, false);				
			}				
		}
		EstdLog.methodEnd("RosettaNet", 8);
	
		// --- <<IS-END>> ---

                
	}



	public static void verifyAcknowledgement (IData pipeline) throws ServiceException
	{
		// --- <<IS-START(verifyAcknowledgement)>> ---
		EstdLog.methodStart("RosettaNet", 8);
		RequestHandler reqHandler = new RequestHandler();
		reqHandler.setPipeLine(pipeline);
	
		RosettaNetRequest rosettaNetRequest = null;
		RosettaNetResponse rosettaNetResponse = null;
		boolean failed = true;
		HttpNetworkTransport httpTransport = null;
		String responseCode = null;
		String statusMessage = null;
		String errorMessage = null;
		String errorCode = "ESRN.000000.000074";		
		String serviceName = "service wm.estd.rosettaNet.transportHandlers:verifyAcknowledgement";
	
		try {
			//	extract the payload value
			Payload payload = Payload.extractPayloadFromDocument(pipeline);
		
			//extract TPA for pipeline.
			VirtualObject tpaObject = VirtualObjectFactory.readObject(pipeline, "TPA", TradingPartnerAgreement.class);
			if( !(tpaObject instanceof TradingPartnerAgreement) ) {
				errorMessage = "Internal Error while reading the TPA from the pipeline.";
				throw new ServiceException(errorMessage);
			}
			TradingPartnerAgreement tpa = (TradingPartnerAgreement) tpaObject;
		
			try {
		
				rosettaNetRequest = new RosettaNetRequest();
				rosettaNetRequest.setPayload(payload);
				rosettaNetRequest.setTradingPartnerAggrement(tpa);
				retriveInstanceIdentifiersBeforeSending(pipeline,rosettaNetRequest);
			
				rosettaNetResponse =new RosettaNetResponse();
			
				NetworkTransport networkTransport = NetworkTransport.getNetworkTransport(tpa);
				rosettaNetResponse.setNetworkTransport(networkTransport);
			
				// Sent through the same transport setup as the other outbound services; the status
				// reads below are skipped for the log text because this service passes verifyAck
				// true.
				reqHandler.verifyAcknowledgement(rosettaNetRequest, rosettaNetResponse);
			
				if(rosettaNetResponse != null && rosettaNetResponse.getNetworkTransport() != null 
					&& rosettaNetResponse.getNetworkTransport() instanceof HttpNetworkTransport ) {
			
					httpTransport = (HttpNetworkTransport)rosettaNetResponse.getNetworkTransport();
					
					if(httpTransport != null) {
						responseCode = httpTransport.getStatus();
						statusMessage = httpTransport.getStatusMessage();
					}											
				}
			
				failed = false;	
			} catch (RosettaNetException e) {

				// Unlike the outer catches, this one writes no EstdLog entry; the failure shows
				// only through errorMessage and the logIntoPRT call in the finally block.
				errorMessage = e.getLocalizedMessage().toString();
				throw new ServiceException(errorMessage);
			
			}
		} catch (VirtualObjectException e) {
		
			EstdLog.log("Error in 'verifyAcknowledgement'", 1, "RosettaNet", e);
			errorMessage = e.getMessage();
			throw new ServiceException(e);
		
		} catch (RosettaNetException e) {
	
			EstdLog.log("Error in 'verifyAcknowledgement'", 1, "RosettaNet", e);
			errorMessage = e.getLocalizedMessage().toString();
			throw new ServiceException(e);
		
		} finally {
			if (errorMessage == null) {
				if (failed) {
					errorCode = "ESRN.000000.000073";		
				}					
				// verifyAck true keeps the URL and status out of the log text, so the entry is
				// just the service name plus the error or "." argument.
				logIntoPRT(!failed, pipeline, rosettaNetRequest, rosettaNetResponse,
					serviceName, responseCode, statusMessage, errorMessage, errorCode, true);						
			} else {
				errorCode = "ESRN.000000.000062";		
				logIntoPRT(!failed, pipeline, rosettaNetRequest, rosettaNetResponse,
					serviceName, responseCode, statusMessage, errorMessage, errorCode, true);						
			}				
		}
		EstdLog.methodEnd("RosettaNet", 8);
		// --- <<IS-END>> ---

                
	}

	// --- <<IS-START-SHARED>> ---
	private static final String PRT_SERVICE = "wm.estd.rosettaNet.transportHandlers:sendSynchronousResponse";
	/**
	 * Records the outcome of an outbound service: done is true only for a completed send, and
	 * errorMessage, when set, marks an error. It always writes sendFailed into the pipeline and
	 * writes a conversation log entry only when the request carries a conversation ID.
	 */
	private static void logIntoPRT(
	
			boolean done, 
			IData pipeline, 
			RosettaNetRequest rosettaNetRequest, 
			RosettaNetResponse rosettaNetResponse, 
			String serviceName, 
			String statusCode, 
			String statusMessage, 
			String errorMessage, 
			String errorCode,
			boolean verifyAck) 
			throws ServiceException {
	
	
		String url = null;
		// Starts empty, so the log text is just serviceName when there is no response or
		// transport, or when verifyAck is true.
		String tempMessage = "";
		String TN_LEVEL = "MESSAGE";
		String conversationID = null;
	
		// Null when the request was never built or has no own identifier, for example when the TPA
		// check failed, and then no log entry is written.
		if (rosettaNetRequest != null && rosettaNetRequest.getMyIdentifier() != null) { 
			conversationID = rosettaNetRequest.getMyIdentifier().getConversationId();
		}
	
		// An error message outranks the done flag: done false with a message gives ERROR, done
		// false without one gives WARNING, and done true gives MESSAGE.
		if (errorMessage != null) {
			TN_LEVEL = "ERROR";
		} else if (done == false) {
			TN_LEVEL = "WARNING";
		} else {
			TN_LEVEL = "MESSAGE";			
		}
	
	
		//validate rosettaNetResponse
		if (null != rosettaNetResponse && 
			null != rosettaNetResponse.getNetworkTransport()) {

			//read url 
			url = rosettaNetResponse.getNetworkTransport().getUrl();
			// Example: statusCode "200" and statusMessage "OK" give " posts to url: <url>. The
			// response code was 200 and status message was OK"; with no status code only " posts
			// to url: <url>." remains.
			if (!verifyAck) {
				if (statusCode != null) {
					if (statusMessage != null) {
						tempMessage = " posts to url: " + url + ". The response code was " + statusCode + " and status message was " + statusMessage;
					} else {
					   tempMessage = " posts to url: " + url + ". The response code was " + statusCode;
					}
				} else {
					tempMessage = " posts to url: " + url + ".";
				}
			}
		}
							
		//Done is FALSE
		if (done == 	false)
		{
			// sendFailed is the string "true", not a boolean, and sendErrorMessage is added only
			// when an error message exists.
			ValuesEmulator.put(pipeline, "sendFailed", "true");
			if (errorMessage != null) {
				ValuesEmulator.put(pipeline, "sendErrorMessage", errorMessage);
			}
			if (conversationID != null) {
				// Failure entries always carry two arguments, the prefixed service text and either
				// the error message or ".", so the message for errorCode always gets a second
				// value.
				if (errorMessage != null) {
					utils.writeI18Logs(
							pipeline, 
							errorCode, 
							new String[]{serviceName + tempMessage, errorMessage},
							conversationID,
							TN_LEVEL);
				} else {
					utils.writeI18Logs(
							pipeline, 
							errorCode, 
							new String[]{serviceName + tempMessage, "."},
							conversationID,
							TN_LEVEL);
				}
			} 
		}
		else
		{
			// A successful send writes sendFailed "false" and leaves any earlier sendErrorMessage
			// untouched.
			ValuesEmulator.put(pipeline, "sendFailed", "false");				
	 				
			if (conversationID != null) {
				// Success entries carry a single argument, the service name with the URL and
				// status text.
				utils.writeI18Logs(
							pipeline, 
							errorCode, 
							new String[]{serviceName + tempMessage},
							conversationID,
							TN_LEVEL);		
			} 			
		}			
	
	
		// The status code goes onto the response last and only when one was read from an HTTP
		// transport.
		if (statusCode != null && rosettaNetResponse != null) {
			rosettaNetResponse.setResponseCode(statusCode);
		}
			
	}
	// --- <<IS-END-SHARED>> ---
}
