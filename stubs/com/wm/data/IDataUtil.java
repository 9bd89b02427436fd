// Stand-in for the host server's pipeline helpers (com.wm.data.IDataUtil).
package com.wm.data;

public class IDataUtil {

	public static Object get(IDataCursor cursor, String key) {
		return cursor.first(key) ? cursor.getValue() : null;
	}

	public static String getString(IDataCursor cursor) {
		Object value = cursor.getValue();
		return value instanceof String ? (String) value : null;
	}

	public static void put(IDataCursor cursor, String key, Object value) {
		if (cursor.first(key)) {
			cursor.setValue(value);
		} else {
			cursor.last();
			cursor.insertAfter(key, value);
		}
	}

	/** Copies every entry of src into dst, replacing dst's entries of the same key. */
	public static void merge(IData src, IData dst) {
		if (src == null) {
			return;
		}
		IDataCursor from = src.getCursor();
		IDataCursor to = dst.getCursor();
		while (from.next()) {
			put(to, from.getKey(), from.getValue());
		}
	}

	/** Adds src's entries to the end of dst as they are, duplicates kept. */
	public static void append(IData src, IData dst) {
		IDataCursor from = src.getCursor();
		IDataCursor to = dst.getCursor();
		to.last();
		while (from.next()) {
			to.insertAfter(from.getKey(), from.getValue());
		}
	}

	public static void copy(IData src, IData dst) {
		merge(src, dst);
	}

	/** A copy of the document and of the documents it holds. */
	public static IData deepClone(IData src) {
		IData copy = IDataFactory.create();
		IDataCursor from = src.getCursor();
		IDataCursor to = copy.getCursor();
		while (from.next()) {
			Object value = from.getValue();
			if (value instanceof IData) {
				value = deepClone((IData) value);
			} else if (value instanceof IData[]) {
				IData[] list = ((IData[]) value).clone();
				for (int i = 0; i < list.length; i++) {
					list[i] = list[i] == null ? null : deepClone(list[i]);
				}
				value = list;
			}
			to.insertAfter(from.getKey(), value);
		}
		return copy;
	}
}
