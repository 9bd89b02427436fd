// Stand-in for the process runtime's document event (com.wm.app.prt.event.BizDocEvent): the model a document starts or continues.
package com.wm.app.prt.event;

public class BizDocEvent {

	private final String modelId;
	private final int trackCount;

	public BizDocEvent(String modelId, int trackCount) {
		this.modelId = modelId;
		this.trackCount = trackCount;
	}

	public String getModelId() {
		return modelId;
	}

	public int getTrackCount() {
		return trackCount;
	}
}
