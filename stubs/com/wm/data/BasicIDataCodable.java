// Stand-in for the host server's storage reference of a stored content part (com.wm.data.BasicIDataCodable).
package com.wm.data;

public interface BasicIDataCodable {

	IData getIData();
}
