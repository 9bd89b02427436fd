// Stand-in for the process runtime's step transition (com.wm.app.prt.event.TransitionMetaData).
package com.wm.app.prt.event;

public class TransitionMetaData {

	private final String modelId;
	private final String sourceStepId;
	private final String targetStepId;

	public TransitionMetaData(String modelId, String sourceStepId, String targetStepId) {
		this.modelId = modelId;
		this.sourceStepId = sourceStepId;
		this.targetStepId = targetStepId;
	}

	public String getModelId() {
		return modelId;
	}

	public String getSourceStepId() {
		return sourceStepId;
	}

	public String getTargetStepId() {
		return targetStepId;
	}
}
