// Stand-in for the shared standards library's bean contract (com.wm.estd.common.virtualObjects.VirtualObject).
package com.wm.estd.common.virtualObjects;

public interface VirtualObject {

	/** True ignores the failed field; false aborts the read. */
	boolean errorOccured(String fieldName, Object value, Exception e) throws VirtualObjectException;

	void init() throws VirtualObjectException;

	/** False means the bean took the value itself; true maps it to its property. */
	boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException;
}
