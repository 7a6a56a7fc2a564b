package edu.melvatix.swarmscreen.timer;

import org.gudy.azureus2.plugins.utils.UTTimerEvent;

/**
 * {@link ITimerEvent} implementation backed by an Azureus {@link UTTimerEvent}
 *
 */
public class AzureusTimerEvent implements ITimerEvent {

	private UTTimerEvent event;

	public AzureusTimerEvent(UTTimerEvent event)
	{
		this.event = event;
	}
	
	/**
	 * Cancels the wrapped Azureus event; this wrapper keeps no state of its own.
	 */
	@Override
	public void cancel() {
		event.cancel();
	}

	

}
