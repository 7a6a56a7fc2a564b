/*
 * Handle returned by ITimer scheduling; cancelling is its only operation.
 */
package edu.melvatix.swarmscreen.timer;

public interface ITimerEvent {

	public void cancel();
}
