/*
 * Wraps an Azureus UTTimer behind ITimer, converting performers into AzureusTimerEventPerformer on
 * the way in and UTTimerEvent results into AzureusTimerEvent on the way out.
 */
package edu.melvatix.swarmscreen.timer;

import org.gudy.azureus2.plugins.utils.UTTimer;

/**
 * {@link ITimer} implementation backed by an Azureus {@link UTTimer}
 *
 */
public class AzuruesTimer implements ITimer {
	
	private UTTimer timer;

	public AzuruesTimer(UTTimer timer)
	{
		this.timer = timer;
	}
	
	@Override
	public ITimerEvent addEvent(long when, ITimerEventPerformer performer) {
		return new AzureusTimerEvent(timer.addEvent(when, new AzureusTimerEventPerformer(performer)));
	}

	@Override
	public ITimerEvent addPeriodicEvent(long periodicMillis,
			ITimerEventPerformer performer) {

		// The period value is passed through unchanged, and the returned handle wraps the periodic
		// UTTimerEvent.
		return new AzureusTimerEvent(timer.addPeriodicEvent(periodicMillis, new AzureusTimerEventPerformer(performer)));
	}

	@Override
	public void destroy() {
		timer.destroy();

	}

}
