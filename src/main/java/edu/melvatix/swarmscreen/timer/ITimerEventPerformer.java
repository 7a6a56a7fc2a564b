/*
 * Callback invoked when a scheduled event fires, receiving that event's handle.
 */
package edu.melvatix.swarmscreen.timer;

public interface ITimerEventPerformer {

	public void perform(ITimerEvent event);
}
