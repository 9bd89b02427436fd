// Stand-in for the host server's pipeline cursor (com.wm.data.IDataCursor).
package com.wm.data;

public interface IDataCursor {

	boolean first();

	boolean first(String key);

	boolean next();

	void last();

	boolean hasMoreData();

	String getKey();

	Object getValue();

	void setValue(Object value);

	void insertAfter(String key, Object value);

	void delete();

	void destroy();
}
