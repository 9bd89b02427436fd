/*
 * Backs the shared cache contract with an Ehcache cache, looked up by name from a named cache
 * manager. If any step of construction throws, the exception and its stack trace are logged and
 * cache stays null. Every method then degrades quietly: get and getKeys return null, and put does
 * nothing.
 */
package com.wm.estd.rosettaNet.cache;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class EhCacheImpl implements ISharedCache {

   private Cache cache = null;

   public EhCacheImpl() {
      CacheManager cacheManager = null;
      try {

         Utils.createCacheManagerFile();
         cacheManager = CacheManagerUtil.getCacheManager("SoftwareAG.IS.RosettaNet");
         if (cacheManager != null) {
            EstdLog.log("Successfully retrieved RosettaNet cache manager", 8, "RosettaNet");
         }
         cache = cacheManager.getCache("RNModelSessionCache");
      } catch (Exception e) {
         EstdLog.log("Unable to create ehCache object, Check if ehCache manager SoftwareAG.IS.RosettaNet is loaded & RNModelSessionCache is defined.", 1, "RosettaNet", e);
         StringWriter sw = new StringWriter();
         e.printStackTrace(new PrintWriter(sw));
         EstdLog.log("Exception in EhCacheImpl():" + sw.toString());
      }
   }

   public Object get(Object key) {
      Element cacheKey = null;
      if (cache != null) {
         cacheKey = cache.get(key);
      }
      // Ehcache returns no Element for an absent key, so null here means either a missing entry or
      // an unusable cache.
      if (cacheKey != null) {
         return cacheKey.getValue();
      }
      return null;
   }

   public Collection getKeys() {
      if (cache != null) {
         return cache.getKeys();
      }
      return null;
   }

   public void put(Object key, Object value) {

      // The Element wraps the key and value pair as Ehcache stores it.
      Element e = new Element(key, value);
      if (cache != null) {
         cache.put(e);
      }
   }

}
