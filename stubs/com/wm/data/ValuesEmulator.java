// Stand-in for the host server's key-based pipeline access (com.wm.data.ValuesEmulator).
package com.wm.data;

public class ValuesEmulator {

	public static Object get(IData data, String key) {
		return data == null ? null : IDataUtil.get(data.getCursor(), key);
	}

	public static String getString(IData data, String key) {
		Object value = get(data, key);
		return value instanceof String ? (String) value : null;
	}

	public static String[] getStringArray(IData data, String key) {
		return (String[]) get(data, key);
	}

	public static int getInt(IData data, String key) {
		Object value = get(data, key);
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt((String) value);
	}

	public static IData getValues(IData data, String key) {
		return (IData) get(data, key);
	}

	public static void put(IData data, String key, Object value) {
		IDataUtil.put(data.getCursor(), key, value);
	}

	public static void remove(IData data, String key) {
		IDataCursor cursor = data.getCursor();
		if (cursor.first(key)) {
			cursor.delete();
		}
	}
}
