// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.utils.resourcedownloader;

public class ResourceDownloaderException extends Exception {
	public ResourceDownloaderException(String message) { super(message); }
}
