/*
 * Executor that starts a new thread for every task, with no pooling or queue.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
