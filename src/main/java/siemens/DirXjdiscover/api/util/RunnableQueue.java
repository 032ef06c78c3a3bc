package siemens.DirXjdiscover.api.util;

import java.util.ArrayList;

/**
 * Runnable that runs a queue of objects that implement the Runnable interface
 */
public class RunnableQueue implements Runnable {

	/*=============================================================================
	 *
	 * Fields
	 *
	 *=============================================================================*/

	/** The queue */
	private ArrayList queue = new ArrayList();

	/*=============================================================================
	 *
	 * Methods
	 *
	 *=============================================================================*/

	/**
	 * Add an object to the queue
	 * @param runnable the object to run later
	 */
	public void addRunnable(Runnable runnable) {
		synchronized (queue) {
			queue.add(runnable);
		}
	}

	/**
	 * Run all the objects in queue. When done, the queue is empty.
	 */
	@Override
	public void run() {
		ArrayList runQueue;
		synchronized (queue) {
			// The list is swapped so the runnables run outside the lock, and ones added meanwhile
			// wait for the next run.
			runQueue = queue;
			queue = new ArrayList();
		}
		// An exception from one runnable drops the rest of this batch.
		for (int i = 0; i < runQueue.size(); i++) {
			Runnable runnable = (Runnable) runQueue.get(i);
			runnable.run();
		}
	}

}
