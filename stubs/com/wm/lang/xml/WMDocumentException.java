// Stand-in for the host server's XML parse error (com.wm.lang.xml.WMDocumentException).
package com.wm.lang.xml;

public class WMDocumentException extends Exception {

	public WMDocumentException(String message) {
		super(message);
	}
}
