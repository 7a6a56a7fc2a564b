// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins;

public interface PluginListener {
	void initializationComplete();
	void closedownInitiated();
	void closedownComplete();
}
