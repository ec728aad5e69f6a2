/*
 * Checks the work queue shared by worker threads that are told apart by thread name. Two daemon
 * workers loop on getWork, recording name:path for each entry. While halted names nr2, every entry
 * goes to nr1 in the order it was added. After halted is cleared, a new entry goes to exactly one
 * worker.
 */
package threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import data.ImageEntry;

public class QueueTest {

	/** A halted worker takes nothing while another does; work goes first in, first out. */
	@Test
	public void haltedWorkerTakesNothing() throws Exception {
		Queue q = new Queue();
		q.halted = "nr2";
		BlockingQueue<String> taken = new ArrayBlockingQueue<String>(10);
		for (String name : new String[] {"nr1", "nr2"}) {
			Thread t = new Thread(name) {
				public void run() {
					try {
						while (true)
							taken.add(getName() + ":" + q.getWork().getPath());
					} catch (InterruptedException e) {
					}
				}
			};
			// Both workers stay blocked in getWork forever, so they are daemons and cannot keep
			// the JVM alive after the test.
			t.setDaemon(true);
			t.start();
		}
		q.addWork(new ImageEntry("a"));
		q.addWork(new ImageEntry("b"));
		assertEquals("nr1:a", taken.poll(5, TimeUnit.SECONDS));
		assertEquals("nr1:b", taken.poll(5, TimeUnit.SECONDS));
		// Both entries were taken, so nothing else may arrive while the queue is empty.
		assertTrue(taken.poll(300, TimeUnit.MILLISECONDS) == null);
		q.halted = "";
		ImageEntry c = new ImageEntry("c");
		q.addWork(c);
		assertTrue(taken.poll(5, TimeUnit.SECONDS).endsWith(":c"));
		assertSame(null, taken.poll(100, TimeUnit.MILLISECONDS));
	}
}
