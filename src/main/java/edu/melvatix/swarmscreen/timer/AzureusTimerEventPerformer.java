package edu.melvatix.swarmscreen.timer;

import org.gudy.azureus2.plugins.utils.UTTimerEvent;
import org.gudy.azureus2.plugins.utils.UTTimerEventPerformer;

/**
 * Useful class for wrapping {@link ITimerEventPerformer} in azureus specific {@link UTTimerEventPerformer}
 *
 */
public class AzureusTimerEventPerformer implements UTTimerEventPerformer {

	private ITimerEventPerformer performer;

	/**
	 * Constructs wrapper for  {@link ITimerEventPerformer}
	 *  @param performer the performer you wish to wrap
	 */
	public AzureusTimerEventPerformer(ITimerEventPerformer performer)
	{
		this.performer = performer;
	}
	
	@Override
	public void perform(UTTimerEvent event) 
	{
		// A new wrapper is made per callback, so the performer never gets the same object that
		// addEvent returned.
		performer.perform(new AzureusTimerEvent(event));
	}

	

}
