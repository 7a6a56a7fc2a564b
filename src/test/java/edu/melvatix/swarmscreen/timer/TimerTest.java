/*
 * Runs the same schedule against both ITimer implementations: a one-shot event, a periodic one
 * that cancels itself, and one cancelled before it is due.
 */
package edu.melvatix.swarmscreen.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.gudy.azureus2.plugins.utils.UTTimer;
import org.junit.Test;

public class TimerTest {

	@Test
	public void oneShotPeriodicAndCancel() throws Exception {
		for (ITimer timer : new ITimer[] {new AzureusTimer(new UTTimer("a")), new AzuruesTimer(new UTTimer("b"))}) {
			final AtomicInteger once = new AtomicInteger();
			final AtomicInteger periodic = new AtomicInteger();
			final AtomicInteger cancelled = new AtomicInteger();
			timer.addEvent(System.currentTimeMillis() + 100, e -> once.incrementAndGet());
			// Cancels itself through the handle it is given, on its third run.
			timer.addPeriodicEvent(50, e -> {
				if (periodic.incrementAndGet() == 3) e.cancel();
			});
			timer.addEvent(System.currentTimeMillis() + 200, e -> cancelled.incrementAndGet()).cancel();
			// 600 ms covers the 200 ms event and twelve 50 ms periods, so a periodic event that
			// ignored its cancel would pass 3.
			Thread.sleep(600);
			assertEquals(1, once.get());
			assertEquals(3, periodic.get());
			assertEquals(0, cancelled.get());
			timer.destroy();
		}
	}
}
