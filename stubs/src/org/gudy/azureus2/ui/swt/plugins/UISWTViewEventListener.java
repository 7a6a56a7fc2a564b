// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.ui.swt.plugins;

public interface UISWTViewEventListener {
	boolean eventOccurred(UISWTViewEvent event);
}
