// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.utils;

public interface UTTimerEventPerformer {
	void perform(UTTimerEvent event);
}
