// Stand-in for the partner server's profile store: partner profiles in the package's TPInfo layout (internalId, Corporate, ID[], Delivery[], Contact[], security), in memory.
package com.wm.app.tn.profile;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileStore {

	private static final Map<String, IData> PROFILES = new ConcurrentHashMap<String, IData>();

	/** Adds a profile; an id given by type name (idTypeName) gets its IDType code. */
	public static void add(IData profile) throws LookupStoreException {
		for (IData id : ids(profile)) {
			if (ValuesEmulator.get(id, "IDType") == null) {
				ValuesEmulator.put(id, "IDType", String.valueOf(LookupStore.getExternalIDType(ValuesEmulator.getString(id, "idTypeName"))));
			}
		}
		PROFILES.put(ValuesEmulator.getString(profile, "internalId"), profile);
	}

	/** A copy of the stored profile, as a database hands out. */
	public static IData get(String internalId) {
		IData profile = internalId == null ? null : PROFILES.get(internalId);
		return profile == null ? null : IDataUtil.deepClone(profile);
	}

	public static IData[] ids(IData profile) {
		Object ids = ValuesEmulator.get(profile, "ID");
		return ids instanceof IData ? new IData[] { (IData) ids } : ids == null ? new IData[0] : (IData[]) ids;
	}

	/** The internal id of the profile holding this external id of this type code, or null. */
	public static String find(String externalId, String idTypeCode) {
		for (IData profile : PROFILES.values()) {
			for (IData id : ids(profile)) {
				if (externalId.equals(ValuesEmulator.getString(id, "ExternalID"))
						&& (idTypeCode == null || idTypeCode.equals(ValuesEmulator.getString(id, "IDType")))) {
					return ValuesEmulator.getString(profile, "internalId");
				}
			}
		}
		return null;
	}
}
