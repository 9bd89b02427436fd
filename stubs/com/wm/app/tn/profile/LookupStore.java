// Stand-in for the partner server's look-up tables (com.wm.app.tn.profile.LookupStore): external id types and contact types.
package com.wm.app.tn.profile;

import java.util.Hashtable;
import java.util.Map;

public class LookupStore {

	private static final String[] ID_TYPES = { "DUNS", "DUNS+4", "GLN", "User Defined 1" };
	private static final String[] CONTACT_TYPES = { "Administrative", "Technical" };

	/** Each name with its code, counted from 1 in the order above. */
	private static Hashtable<String, Integer> codes(String[] names) {
		Hashtable<String, Integer> table = new Hashtable<String, Integer>();
		for (int i = 0; i < names.length; i++) {
			table.put(names[i], i + 1);
		}
		return table;
	}

	public static Hashtable getExternalIDTypes() throws LookupStoreException {
		return codes(ID_TYPES);
	}

	public static Integer getExternalIDType(String idTypeName) throws LookupStoreException {
		return codes(ID_TYPES).get(idTypeName);
	}

	public static Map getContactTypes() throws LookupStoreException {
		return codes(CONTACT_TYPES);
	}
}
