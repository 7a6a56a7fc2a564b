/*
 * Adapts an Azureus UTTimer to ITimer: each performer is wrapped in an AzureusTimerEventPerformer
 * before scheduling, and each returned UTTimerEvent is wrapped in an AzureusTimerEvent, so callers
 * never touch Azureus types.
 */
package edu.melvatix.swarmscreen.timer;

import org.gudy.azureus2.plugins.utils.UTTimer;

/**
 * {@link ITimer} implementation backed by an Azureus {@link UTTimer}
 *
 */
public class AzureusTimer implements ITimer {
	
	private UTTimer timer;

	public AzureusTimer(UTTimer timer)
	{
		this.timer = timer;
	}
	
	@Override
	public ITimerEvent addEvent(long when, ITimerEventPerformer performer) {
		// Each call builds new wrappers, so repeated scheduling never shares an event handle.
		return new AzureusTimerEvent(timer.addEvent(when, new AzureusTimerEventPerformer(performer)));
	}

	@Override
	public ITimerEvent addPeriodicEvent(long periodicMillis,
			ITimerEventPerformer performer) {

		return new AzureusTimerEvent(timer.addPeriodicEvent(periodicMillis, new AzureusTimerEventPerformer(performer)));
	}

	@Override
	public void destroy() {
		// Destruction is passed straight to the wrapped timer.
		timer.destroy();

	}

}
