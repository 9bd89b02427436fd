// Stand-in for the shared standards library's queued job (com.wm.estd.common.queue.QueueElement).
package com.wm.estd.common.queue;

public abstract class QueueElement {

	/** Returns false when the job should be tried again. */
	public abstract boolean execute();

	public int getMaxRetries() {
		return 0;
	}
}
