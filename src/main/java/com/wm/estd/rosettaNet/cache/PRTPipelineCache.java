package com.wm.estd.rosettaNet.cache;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.estd.common.log.EstdLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This holds the PRT Pipeline Parameters for various services and then 
 * this shared amongst other services
 *
 */
public class PRTPipelineCache extends ConcurrentHashMap{

	/**
	 * The per-document entries are themselves PRTPipelineCache maps, so each keeps its own
	 * creation time.
	 */
	private static final long serialVersionUID = 1821894829602918663L;

	//The below will be used to hold the time when created
	private long creationTime = System.currentTimeMillis();

	//Time Out time of 20 mins - any object older than this is removed on the next clean up
	private static final long TIME_OUT_TIME = 1000*60*20; //20 mins
	
	public boolean hasExpired(){
		EstdLog.methodStart("RosettaNet",8);
		long currentTime = System.currentTimeMillis();
		// Expired once exactly 20 minutes old, because of the ">=".
		boolean result = ( ( currentTime - creationTime ) >= TIME_OUT_TIME );
		EstdLog.methodEnd("RosettaNet",8);
		return result;
	}

	public static void clearExpiredPipelineParameters()
	{
		EstdLog.methodStart("RosettaNet",8);
		// Keys are collected first and removed afterwards, so the map is not changed during the
		// scan.
		Iterator iterator = pipelineParameterList.entrySet().iterator();
		Vector toDelete = new Vector();
		//Iterate thru the entry set to collect the expired entries
		while(iterator.hasNext()){

			Map.Entry entry = (Map.Entry)iterator.next();
			PRTPipelineCache pParameters = (PRTPipelineCache)entry.getValue();
			if(pParameters != null && pParameters.hasExpired()){
				toDelete.add(entry.getKey());
			}
		}
		
		int size = toDelete.size();
		
		for(int i=0;i<size;i++){
			
			pipelineParameterList.remove(toDelete.get(i));
				// Logs once per removed key, printing the total count each time.
				EstdLog.log("#$#$#@ CLEANUP, Stale objects cleaned up, hash SIZE:"+size);

			}
			EstdLog.methodEnd("RosettaNet",8);	
	}
	
	//This caches holds each internal ID against its associated PRTPipeline parameters.
	//See add as well as getPRTPipelineParameter for the put and get apis respectively.
	private static ConcurrentHashMap pipelineParameterList = new ConcurrentHashMap();
	
	public static void add(BizDocEnvelope bizDocEnvelope,PRTPipelineCache prtParameter){
		EstdLog.methodStart("RosettaNet",8);
		//Clean up any expired items first
		//before new item is added.
		clearExpiredPipelineParameters();
		pipelineParameterList.put(bizDocEnvelope.getInternalId(), prtParameter);
		EstdLog.methodEnd("RosettaNet",8);
	}
	
	public static synchronized PRTPipelineCache getPRTPipelineParameter(BizDocEnvelope bizDocEnvelope, boolean createIfNotPresent){
		EstdLog.methodStart("RosettaNet",8);
		PRTPipelineCache parameter = (PRTPipelineCache)pipelineParameterList.get(bizDocEnvelope.getInternalId());
		// The get and add run under the class lock, so concurrent callers share one.
		if(createIfNotPresent && parameter == null){
			parameter = new PRTPipelineCache();
			add(bizDocEnvelope,parameter);
			EstdLog.log("#$#$#@ ADDDED HASHMAP,id:" + bizDocEnvelope.getInternalId() + " doc:" + bizDocEnvelope.getDocType().getName() + " Size after adding:" + pipelineParameterList.size(), 8, "RosettaNet");
		}
		EstdLog.methodEnd("RosettaNet",8);
		return parameter;
	}
	
	public static void remove(BizDocEnvelope bizDocEnvelope)
	{
		EstdLog.methodStart("RosettaNet",8);
		pipelineParameterList.remove(bizDocEnvelope.getInternalId());
		EstdLog.log("#$#$#@ REMOVED HASHMAP,id:" + bizDocEnvelope.getInternalId() + " doc:" + bizDocEnvelope.getDocType().getName() + " Size after removing:" + pipelineParameterList.size(), 8, "RosettaNet");
		EstdLog.methodEnd("RosettaNet",8);
	}
	
	/**
	 * 
	 * @param bizDocEnvelope
	 * @param key
	 * @return
	 */
	public static Object getPRTPipelineParameter(BizDocEnvelope bizDocEnvelope, String key){
		EstdLog.methodStart("RosettaNet",8);
		PRTPipelineCache pipelineParameter = getPRTPipelineParameter(bizDocEnvelope, false);
		// Returns early, so the methodEnd log is skipped on this path.
		if(pipelineParameter == null) return null;
		Object result = pipelineParameter.get(key);
		EstdLog.methodEnd("RosettaNet",8);
		return result;
	}
}
