// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.download;

public class DownloadRemovalVetoException extends Exception {
	public DownloadRemovalVetoException(String message) { super(message); }
}
