/*
 * Scheduling contract that keeps callers independent of the timer backend; both add methods return
 * cancellable handles.
 */
package edu.melvatix.swarmscreen.timer;

public interface ITimer {

	public ITimerEvent addEvent(long when, ITimerEventPerformer performer);
	public ITimerEvent addPeriodicEvent(long periodicMillis, ITimerEventPerformer performer);
	public void destroy();
}
