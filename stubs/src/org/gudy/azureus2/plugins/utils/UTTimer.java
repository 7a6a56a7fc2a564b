// Stand-in for the Azureus host, not Azureus: a named timer thread that really schedules.
package org.gudy.azureus2.plugins.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UTTimer {
	private final ScheduledThreadPoolExecutor executor;

	public UTTimer(final String name) {
		executor = new ScheduledThreadPoolExecutor(1, r -> {
			Thread t = new Thread(r, "Timer:" + name);
			t.setDaemon(true);
			return t;
		});
	}

	/** when is an absolute time in ms; a time already past fires at once. */
	public UTTimerEvent addEvent(long when, UTTimerEventPerformer p) {
		UTTimerEvent event = new UTTimerEvent(p);
		event.future = executor.schedule(event::fire, Math.max(0, when - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		return event;
	}

	/** Fires every periodMillis, the first time one period from now. */
	public UTTimerEvent addPeriodicEvent(long periodMillis, UTTimerEventPerformer p) {
		UTTimerEvent event = new UTTimerEvent(p);
		event.future = executor.scheduleAtFixedRate(event::fire, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
		return event;
	}

	public void destroy() { executor.shutdownNow(); }
}
