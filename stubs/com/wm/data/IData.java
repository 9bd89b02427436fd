// Stand-in for the host server's pipeline document type (com.wm.data.IData).
package com.wm.data;

public interface IData {

	IDataCursor getCursor();
}
