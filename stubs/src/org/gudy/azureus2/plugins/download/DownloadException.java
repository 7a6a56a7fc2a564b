// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.download;

public class DownloadException extends Exception {
	public DownloadException(String message) { super(message); }
}
