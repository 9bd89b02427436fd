// Stand-in for the host server's pipeline record (com.wm.util.Values): an ordered key/value list.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.List;

public class Values implements IData {

	private final List<Object[]> entries = new ArrayList<Object[]>();

	public Values() {
	}

	/** Each row is {key, value}; a row with only a key is skipped. */
	public Values(Object[][] rows) {
		for (Object[] row : rows) {
			if (row.length > 1) {
				entries.add(new Object[] { row[0], row[1] });
			}
		}
	}

	public IDataCursor getCursor() {
		return new Cursor();
	}

	public String toString() {
		StringBuffer out = new StringBuffer("{");
		for (Object[] entry : entries) {
			out.append(out.length() > 1 ? ", " : "").append(entry[0]).append('=').append(entry[1]);
		}
		return out.append('}').toString();
	}

	private class Cursor implements IDataCursor {

		// -1 is before the first entry
		private int pos = -1;

		private boolean on() {
			return pos >= 0 && pos < entries.size();
		}

		public boolean first() {
			pos = entries.isEmpty() ? -1 : 0;
			return pos == 0;
		}

		public boolean first(String key) {
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i)[0].equals(key)) {
					pos = i;
					return true;
				}
			}
			return false;
		}

		public boolean next() {
			if (pos + 1 < entries.size()) {
				pos++;
				return true;
			}
			return false;
		}

		public void last() {
			pos = entries.size() - 1;
		}

		public boolean hasMoreData() {
			return pos + 1 < entries.size();
		}

		public String getKey() {
			return on() ? (String) entries.get(pos)[0] : null;
		}

		public Object getValue() {
			return on() ? entries.get(pos)[1] : null;
		}

		public void setValue(Object value) {
			if (on()) {
				entries.get(pos)[1] = value;
			}
		}

		public void insertAfter(String key, Object value) {
			pos = Math.min(pos + 1, entries.size());
			entries.add(pos, new Object[] { key, value });
		}

		public void delete() {
			if (on()) {
				entries.remove(pos--);
			}
		}

		public void destroy() {
		}
	}
}
