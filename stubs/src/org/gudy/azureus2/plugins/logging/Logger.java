// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.logging;

public class Logger {
	public LoggerChannel getChannel(String name) { return new LoggerChannel(name); }
}
