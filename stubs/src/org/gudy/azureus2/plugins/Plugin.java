// Stand-in for the Azureus host, not Azureus: the plug-in entry point the host creates from plugin.properties.
package org.gudy.azureus2.plugins;

public interface Plugin {
	void initialize(PluginInterface pi);
}
