// Stand-in for the host server's HTTP header list (com.wm.net.HttpHeader).
package com.wm.net;

import java.util.ArrayList;
import java.util.List;

public class HttpHeader {

	private final List<String[]> fields = new ArrayList<String[]>();

	public HttpHeader(int capacity) {
	}

	/** Replaces a field of the same name, case aside, or adds one. */
	public void setField(String name, String value) {
		for (String[] field : fields) {
			if (field[0].equalsIgnoreCase(name)) {
				field[1] = value;
				return;
			}
		}
		fields.add(new String[] { name, value });
	}

	public int getNumFields() {
		return fields.size();
	}

	public String getFieldAttribute(int i) {
		return fields.get(i)[0];
	}

	public String getFieldValue(String name) {
		for (String[] field : fields) {
			if (field[0].equalsIgnoreCase(name)) {
				return field[1];
			}
		}
		return null;
	}
}
