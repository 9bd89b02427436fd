// Stand-in for the shared standards library's bean mapping error (com.wm.estd.common.virtualObjects.VirtualObjectException).
package com.wm.estd.common.virtualObjects;

public class VirtualObjectException extends Exception {

	public VirtualObjectException(String message) {
		super(message);
	}
}
