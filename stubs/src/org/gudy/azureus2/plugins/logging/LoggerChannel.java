// Stand-in for the Azureus host, not Azureus: alerts are printed on standard output.
package org.gudy.azureus2.plugins.logging;

public class LoggerChannel {
	private static final String[] TYPES = {"", "INFORMATION", "WARNING", "ERROR"};
	private final String name;

	LoggerChannel(String name) { this.name = name; }

	/** alertType: 1 information, 2 warning, 3 error */
	public void logAlert(int alertType, String message) {
		System.out.println("[" + name + "] " + TYPES[alertType] + ": " + message);
	}
}
