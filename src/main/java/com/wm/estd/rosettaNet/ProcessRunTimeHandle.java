/*
 * Starts RosettaNet processing for a bizdoc and, in synchronous mode, holds the calling thread
 * until a response arrives or the wait limit passes. handleBizDoc registers this handle in the
 * PRTPipelineCache entry for the bizdoc, checks that a model matches, and then invokes the
 * handleBizDoc service; in sync mode it then sleeps. A responder finds the handle in its pipeline
 * through getProcessRunTimeHandle, and the static sendSynchronousResponse stores the response,
 * sets the status to SUCCESSFUL and interrupts the sleeping thread. The status, the sleeping flag
 * and the recorded threads are the state these two threads share, and the flag is read and set
 * under the object's lock.
 */
package com.wm.estd.rosettaNet;

import com.wm.app.prt.event.BizDocEvent;
import com.wm.app.prt.tn.TNDispatcher;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.exceptions.InvalidInputException;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.cache.PRTPipelineCache;

public class ProcessRunTimeHandle {

	private static final int SUCCESSFUL =0 ;
	/**
	 * TIME_OUT is both the initial status and the value handleBizDoc reads as no response yet.
	 */
	private static  int TIME_OUT = 1 ;
	/**
	 * Milliseconds: 1800 * 1000 = 1,800,000, i.e. 30 minutes.
	 */
	private static  int MAX_WAIT_TIME = 1800 * 1000; // 30 minutes is the default value
	private static final String PRT_SERVICE_CALL = "pub.prt.tn:handleBizDoc";
	private static final String PRT_MATCH_BIZDOC_CALL = "pub.prt.tn:matchBizDoc";
	public static final String PRT_HANDER_ID = "PRT_HANDER_ID";
	
	private IData initialPipleLine = null;
	
	static{
		EstdLog.methodStart("RosettaNet", 8);
		// The configured value is read as a long and cast to int; if reading fails, the error is
		// logged and the default stays.
		try{
			MAX_WAIT_TIME = (int)EstdConfig.getLongValue("RosettaNet", 
					"RosettaNet.sync.syncWaitTime",MAX_WAIT_TIME);
		}catch(Exception e){
			EstdLog.log(e.getMessage(),1,"RosettaNet",e);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	public static ProcessRunTimeHandle getProcessRunTimeHandle(IData pipeline) throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);
		// Looks for the handle under PRT_HANDER_ID, the key handleBizDoc stores it under; if it is
		// absent, that is reported as a timed-out handler.
		ProcessRunTimeHandle processRunTimeHandle = (ProcessRunTimeHandle )ValuesEmulator.get(pipeline, PRT_HANDER_ID);
		if(processRunTimeHandle == null){
			throw new ProcessFailedException("PRTHandler","The PRTHandler has timed out.");
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return processRunTimeHandle;
	}
	
	public static void sendSynchronousResponse(RosettaNetRequest rosettaNetRequest,RosettaNetResponse rosettaNetResponse) throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);

		IData pipeline = rosettaNetRequest.getRequestContext();//PIPE LINE
		ProcessRunTimeHandle processRunTimeHandle = getProcessRunTimeHandle(pipeline);
		processRunTimeHandle.setProcessResponse(rosettaNetResponse);
		Payload payload = rosettaNetRequest.getPayload();
		// The request is kept as the synchronous reply only when its payload is non-null and
		// isNull() is false; the response is stored either way.
		if(payload != null && !payload.isNull()){
			processRunTimeHandle.setSyncroniousResponse(rosettaNetRequest);
		}
		// The status must be set before the wake-up, because the woken thread rechecks it and
		// throws a timeout if it still reads TIME_OUT.
		processRunTimeHandle.setSyncResponseStatus(SUCCESSFUL);
		processRunTimeHandle.sendSynchronousResponse();
		
		EstdLog.methodEnd("RosettaNet", 8);
	}
	

	private String conversationId = null; 
	private BizDocEnvelope requestDocument =null;
	private boolean sync=false;
	private RosettaNetRequest syncroniousResponse =null;
	private RosettaNetResponse processResponse =null;
	/**
	 * Starts as TIME_OUT, so a handle that never gets a response ends in ProcessTimeOutException.
	 */
	private int syncResponseStatus = TIME_OUT;
	
	/**
	 * Thread running handleBizDoc in sync mode; it is interrupted to cut its sleep short.
	 */
	private Thread prtRequestThread = null;
	private RosettaNetResponse finalResponseFromPartner = null;
	/**
	 * Thread that last ran sendSynchronousResponse; syncResponseComplete interrupts it.
	 */
	private Thread sendResponseThread = null;
	
	public ProcessRunTimeHandle(BizDocEnvelope requestDocument,
			String conversationId,boolean sync){
				
		this.requestDocument = requestDocument;
		this.conversationId = conversationId;
		this.sync = sync;
	}
	
	/**
	 * Rejects a null bizdoc, throws if no model matches, passes the bizdoc to
	 * RequestHandler.saveBizDoc, and only then runs the handleBizDoc service with the conversation
	 * id and bizdoc.
	 */
	private void callBizDoc() throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);
		
		BizDocEnvelope bizDocEnvelope = getRequestDocument();
        if(bizDocEnvelope==null){
        	throw new InvalidInputException("Biz Doc can not be null.");
        }
		//Get the ISVersion
        String isVersion = Utils.getISVersion();
		// Only the first character is compared: "7.1" takes TNDispatcher matching, while "8.2" or
		// "10.5" take the service call, since '1' is not '7'.
		if(isVersion.charAt(0)=='7') // Then we are on 7.0. pre 8.0.
		    getModel(bizDocEnvelope,null);
		else
			getModelForPRT8x(bizDocEnvelope,null);
		          
        RequestHandler.saveBizDoc(bizDocEnvelope,null);
        // If an initial pipeline was set, the service runs with it plus the two inputs; otherwise
        // it runs with just the two inputs.
        IData initialPipeline = getInitialPipleLine();
        if(initialPipeline != null){
        	Utils.executeServiceWithPipeLine(PRT_SERVICE_CALL,initialPipeline,
    				"ConversationID",conversationId,"bizdoc",bizDocEnvelope);
        }else{
			Utils.executeService(PRT_SERVICE_CALL,
				 "ConversationID",conversationId,"bizdoc",bizDocEnvelope);
			}
		
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public String getConversationId() {
				return conversationId;
	}
	
	public RosettaNetResponse getFinalResponseFromPartner() {
		return finalResponseFromPartner;
	}

	public RosettaNetResponse getProcessResponse() {
		return processResponse;
	}
	public BizDocEnvelope getRequestDocument() {
		return requestDocument;
	}

	public int getSyncResponseStatus() {
		return syncResponseStatus;
	}

	public RosettaNetRequest getSyncroniousResponse() {
		return syncroniousResponse;
	}
	
	/**
	 * Set under the lock in handleBizDoc and read under the same lock in sendSynchronousResponse;
	 * it tells the responder whether an interrupt is needed.
	 */
	private boolean isSleeping = false;
	public void handleBizDoc() throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);
		if(isSync()){

			BizDocEnvelope bizDocEnvelope = getRequestDocument();
			
			try{
				PRTPipelineCache pipelineParameter =PRTPipelineCache.getPRTPipelineParameter(bizDocEnvelope,true); 
				
				

				// Stored under the key getProcessRunTimeHandle reads, so a responder can reach
				// this handle.
				pipelineParameter.put(PRT_HANDER_ID, this);
				// This is the thread sendSynchronousResponse interrupts once isSleeping is true.
				prtRequestThread = Thread.currentThread();
				
				
				callBizDoc();
				
				// checked and marked under the lock that sendSynchronousResponse takes, so a response
				// that arrives in between either is seen here or interrupts the sleep
				synchronized(this){
					isSleeping = syncResponseStatus == TIME_OUT;
				}
				// If an interrupt lands after the lock is released but before the sleep starts,
				// Thread.sleep throws at once because the interrupt flag is already set, so the
				// wake-up is not lost; the exception is only logged.
				if(isSleeping){
					try{
						Thread.sleep(MAX_WAIT_TIME );
					}catch(Exception e){
						EstdLog.log(e.getMessage(),1,"RosettaNet",e);
					}
				}
				// The status is read again after waking: a response leaves SUCCESSFUL, while a
				// full sleep, or an interrupt with no response, leaves TIME_OUT.
				if(syncResponseStatus == TIME_OUT ){
					//we have timed out the request
					throw new ProcessTimeOutException("PRT", "Request timed out.");
				}
			}finally{
				// Runs on every exit of the sync branch, including timeouts and match failures.
				PRTPipelineCache.remove(bizDocEnvelope);
			}
				
		}else{
			// Async mode runs the same call without registering the handle or waiting.
			callBizDoc();
		}

		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	
	public boolean isSync() {
		return sync;
	}
	/**
	 * Asks TNDispatcher for a match with requireStart false; the result is only logged, so
	 * callBizDoc uses this as a check. A dispatcher exception becomes
	 * NoMatchingActiveModelAvailableException, naming the doc type when it is known. A null match
	 * reports the doc type and the model id, or "*" when none was given.
	 */
	private TNDispatcher.MatchResult getModel(BizDocEnvelope bizDocEnvelope,String useThisMid)
		throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);        
		TNDispatcher.MatchResult match=null;
		boolean requireStart = false;
		try{
			match = TNDispatcher.matchBizDoc(bizDocEnvelope,useThisMid,requireStart);
		}catch(Exception e){			
			EstdLog.log(e.getMessage(),1,"RosettaNet",e);
			if(bizDocEnvelope==null || bizDocEnvelope.getDocType()==null){
				throw new NoMatchingActiveModelAvailableException();//ESRN.000000.000099
			}
			String bizDoc = bizDocEnvelope.getDocType().getName();
			if(bizDoc !=null){
				throw new NoMatchingActiveModelAvailableException(bizDoc);//ESRN.000000.000098
			}else{
				throw new NoMatchingActiveModelAvailableException();
			}		
					
		}
		if(null == match){
			String bizDoc = bizDocEnvelope.getDocType().getName();			
			if (null == useThisMid) {
				useThisMid = "*";
			}
			throw new NoMatchingActiveModelAvailableException(bizDoc, useThisMid);
		} else {
			BizDocEvent event = match.toEvent();
			String modelId = event.getModelId();
			int trackCount = event.getTrackCount();
			EstdLog.log("Model id="+modelId+" trackCount="+trackCount,"RosettaNet");
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return match;
	}
	
	/**
	 * Makes the same check through the pub.prt.tn:matchBizDoc service; a null modelId in its
	 * output means no match, which is reported with useThisMid as given (callBizDoc passes null).
	 */
	private void getModelForPRT8x(BizDocEnvelope bizDocEnvelope,String useThisMid)
	throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		IData pipeline = null;        
		String modelId = null;
		try{
			pipeline = Utils.executeService(PRT_MATCH_BIZDOC_CALL,
					"bizdoc",bizDocEnvelope,
					"useThisMid",useThisMid,
					"requireStart",Boolean.valueOf(false));
		}catch(Exception e){			
			if(bizDocEnvelope==null || bizDocEnvelope.getDocType() == null ){
				throw new NoMatchingActiveModelAvailableException();//ESRN.000000.000099
			}
			String bizDoc = bizDocEnvelope.getDocType().getName();
			if(bizDoc !=null){
				throw new NoMatchingActiveModelAvailableException(bizDoc);//ESRN.000000.000098
			}else{
				throw new NoMatchingActiveModelAvailableException();
			}					
		}
		 modelId = ValuesEmulator.getString(pipeline, "modelId");
		if(null == modelId){
			String bizDoc = bizDocEnvelope.getDocType().getName();
			throw new NoMatchingActiveModelAvailableException(bizDoc, useThisMid);
		} else {
			int trackCount = ValuesEmulator.getInt(pipeline, "trackCount");
			EstdLog.log("Model id = "+modelId+" Track Count = "+ trackCount,"RosettaNet");
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return ;
	}
	/**
	 * Records the responding thread for syncResponseComplete and interrupts the request thread
	 * only when it is marked sleeping; if it is not marked yet, that thread sees the status on its
	 * own check.
	 */
	public synchronized void sendSynchronousResponse() throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);
		sendResponseThread = Thread.currentThread();
		if(isSleeping){
			prtRequestThread.interrupt();
		}
		EstdLog.methodEnd("RosettaNet", 8);
	
	}
	
	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setFinalResponseFromPartner(
			RosettaNetResponse finalResponseFromPartner) {
		this.finalResponseFromPartner = finalResponseFromPartner;
	}

	public void setProcessResponse(RosettaNetResponse processResponse) {
		this.processResponse = processResponse;
	}

	public void setRequestDocument(BizDocEnvelope requestDocument) {
		this.requestDocument = requestDocument;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public void setSyncResponseStatus(int syncResponseStatus) {
		this.syncResponseStatus = syncResponseStatus;
	}

	public void setSyncroniousResponse(RosettaNetRequest syncroniousResponse) {
		this.syncroniousResponse = syncroniousResponse;
	}

	/**
	 * Stores the partner's final response and interrupts the thread last recorded by
	 * sendSynchronousResponse; if that method never ran, nothing is interrupted.
	 */
	public void syncResponseComplete(RosettaNetResponse finalResponseFromPartner){
		EstdLog.methodStart("RosettaNet", 8);
		setFinalResponseFromPartner(finalResponseFromPartner);
		if(sendResponseThread != null)
			sendResponseThread.interrupt();
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public IData getInitialPipleLine() {
		return initialPipleLine;
	}

	public void setInitialPipleLine(IData initialPipleLine) {
		this.initialPipleLine = initialPipleLine;
	}
}
