// Stand-in for the Azureus host, not Azureus: one scheduled event of a UTTimer.
package org.gudy.azureus2.plugins.utils;

import java.util.concurrent.Future;

public class UTTimerEvent implements Runnable {
	private final UTTimerEventPerformer performer;
	private volatile boolean cancelled;
	volatile Future<?> future;

	UTTimerEvent(UTTimerEventPerformer performer) { this.performer = performer; }

	public void cancel() {
		cancelled = true;
		if (future != null) future.cancel(false);
	}

	@Override
	public void run() {
		if (cancelled) return;
		try {
			performer.perform(this);
		} catch (Throwable t) { // a failing performer keeps its periodic event, as in the host
			t.printStackTrace();
		}
	}
}
