// Stand-in for the host server's namespace record (com.wm.lang.ns.NSRecord): a document type with its fields.
package com.wm.lang.ns;

public class NSRecord extends NSNode {

	public static final int RECORD = 3;

	private final NSField[] fields;

	public NSRecord(NSName name, NSPackage pkg, NSField[] fields) {
		super(name, pkg, RECORD);
		this.fields = fields;
	}

	public NSField getField(int index) {
		return fields[index];
	}
}
