package threads;

import data.ImageEntry;

import java.util.LinkedList;

/**
 * Work queue between the CareTaker and its worker threads. Work is taken first in, first out, by
 * several threads at once.
 */
public class Queue {
	LinkedList<ImageEntry> work = new LinkedList<ImageEntry>();
	/**
	 * Name of the worker thread that takes no work while it is set; "" halts none.
	 */
	public volatile String halted = "";

	public synchronized void addWork(ImageEntry entry) {
		work.addLast(entry);
		notifyAll();
	}

	/**
	 * Blocks until there is work that the calling thread may take.
	 */
	public synchronized ImageEntry getWork() throws InterruptedException {
		while (work.isEmpty() || Thread.currentThread().getName().equals(halted))
			wait();
		return work.removeFirst();
	}

	public synchronized void clear() {
		work.clear();
	}
}
