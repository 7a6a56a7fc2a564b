// Stand-in for the Azureus host, not Azureus: one scheduled event of a UTTimer.
package org.gudy.azureus2.plugins.utils;

import java.util.concurrent.Future;

public class UTTimerEvent {
	private final UTTimerEventPerformer performer;
	private volatile boolean cancelled;
	volatile Future<?> future;

	UTTimerEvent(UTTimerEventPerformer performer) { this.performer = performer; }

	public void cancel() {
		cancelled = true;
		if (future != null) future.cancel(false);
	}

	void fire() {
		if (cancelled) return;
		try {
			performer.perform(this);
		} catch (Throwable t) { // printed; a periodic event goes on
			t.printStackTrace();
		}
	}
}
