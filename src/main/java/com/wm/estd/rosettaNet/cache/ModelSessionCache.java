package com.wm.estd.rosettaNet.cache;

import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.Utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * ModelSessionCache holds the MSCElements for each conversation,
 * keyed by the conversation id.
 *	
 *	This class is used to get the conversation state for any conversation at any point 
 *	in time. 
 *	if the cache/cache key doesn't exist then it will return null,
 *	Usage:
 *		ModelSessionCache.getModelSessionCache(cid,true)
 */
public class ModelSessionCache implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Chosen once when the class loads and never replaced afterwards.
	 */
	private static ISharedCache sessionCache = null;
	
	
	static{
		String cacheType = System.getProperty("watt.server.cluster.cacheType");
		EstdLog.log("----- WATT_CACHE_SWITCH_PROPERTY value is set to:"+cacheType, 8, "RosettaNet");
		// A missing property falls back to "coherence"; any value other than "ehcache" (in any
		// case) also gives Coherence.
		cacheType = Utils.convertNulls(cacheType,"coherence");//defaults to coherence cache 
		
		if(cacheType.equalsIgnoreCase("ehcache")){
			sessionCache = new EhCacheImpl();
			EstdLog.log("Using ehCache for caching",3,"RosettaNet");
		}else{
			sessionCache = new CoherenceCacheImpl();
			EstdLog.log("Using Coherence for caching",3,"RosettaNet");
		}
		
	}
	
	
	/**
	 * Adds a cache element to the shared cache.
	 * @param conversationId
	 * @param prtParameter
	 */
	public static void add(String conversationId,MSCElements prtParameter){
		EstdLog.methodStart("RosettaNet",8);
		sessionCache.put(conversationId, prtParameter);
		EstdLog.methodEnd("RosettaNet",8);
	}
	
	/**
	 * Writes only when an entry already exists, so this never creates one; use add or
	 * getModelSessionCache for that.
	 */
	public static void updateCache(String conversationId,MSCElements prtParameter){
		EstdLog.methodStart("RosettaNet",8);
		if(sessionCache.get(conversationId)!=null){
			EstdLog.log("----- Cache Exists, overwriting it for ConvId:"+conversationId,8,"RosettaNet");
			// The stored object must be put back because a replicated cache may hold a copy, so
			// changes to a fetched object are not seen by others until written.
			add(conversationId, prtParameter);
		}else{
			EstdLog.log("----- Cache doesn't exists, Nothing to overwrite",8,"RosettaNet");
		}
		EstdLog.methodEnd("RosettaNet",8);
	}
	
	/**
	 * Gets the MSCElements element based on the conversationId passed as arg1.
	 * @param conversationId
	 * @param createIfNotPresent
	 * @return
	 */
	public static synchronized MSCElements getModelSessionCache(String conversationId,boolean createIfNotPresent){
		EstdLog.methodStart("RosettaNet",8);
		
		
		// With no keys the size log is skipped; the getKeys result is fetched twice.
		if (sessionCache !=null && sessionCache.getKeys() !=null)
			EstdLog.log("----- Cache size:"+sessionCache.getKeys().size(),8,"RosettaNet");
		
		MSCElements cache = (MSCElements)sessionCache.get(conversationId);
		
		if (cache !=null)
			EstdLog.log("Cache found for conversationId:"+conversationId,8,"RosettaNet"); 
		// Check-then-add runs under the class lock, so two callers share one element.
		if(createIfNotPresent && cache == null){
			cache = new MSCElements(conversationId);
			EstdLog.log("Adding cache element since not found for conversationId:"+conversationId,8,"RosettaNet");
			add(conversationId, cache);
		}

		EstdLog.methodEnd("RosettaNet",8);
		return cache;
	}

      /**
       * Keys are cast to String, so every key in the cache must be a String.
       */
      public static String cacheEntriesStartWith(String processID) {
      //Returns the first CID in the cache that contains "processID" and whose PID
   // doesn't start with "0A1", otherwise null
   
      String convId=null;
      
      Collection keyList=sessionCache.getKeys();

      String keyInCache=null;
      
      //If there is no cache element, return null
      if (keyList !=null) {
         Iterator itr=keyList.iterator();
         
         while (itr.hasNext()) {
             keyInCache=(String)itr.next();
             
            // Matches a substring anywhere in the key, not only a prefix. The first matching key
            // in iteration order is returned, and that order is not defined.
            if (keyInCache.contains(processID)) {
               if (!Utils.extractPIDFromCID(keyInCache, null).startsWith("0A1") ) {
                   convId=keyInCache;
                  break;
               }   
            } 
         }            
      } 
      return convId;
   }
      
}
