// Stand-in for the partner server's document type store (com.wm.app.tn.db.BizDocTypeStore): in memory, by id.
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BizDocTypeStore {

	private static final Map<String, BizDocType> TYPES = new ConcurrentHashMap<String, BizDocType>();

	/**
	 * This stub ignores both flags.
	 */
	public static BizDocType get(String typeId, boolean includeExpanding, boolean useCache) {
		return TYPES.get(typeId);
	}

	public static void put(BizDocType type) {
		TYPES.put(type.getId(), type);
	}

	public static List<BizDocType> getAll() {
		return new ArrayList<BizDocType>(TYPES.values());
	}
}
