// Stand-in for the shared standards library's job queue (com.wm.estd.common.queue.QueueContainer): one worker thread.
package com.wm.estd.common.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueueContainer {

	private static final QueueContainer DEFAULT = new QueueContainer();

	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "QueueContainer");
		thread.setDaemon(true);
		return thread;
	});

	public static QueueContainer getDefault() {
		return DEFAULT;
	}

	/** Runs the element on the worker thread, again up to its retries while it returns false. */
	public void addQueueElement(QueueElement element) {
		worker.execute(() -> {
			for (int tries = 0; !element.execute() && tries < element.getMaxRetries(); tries++) {
			}
		});
	}
}
