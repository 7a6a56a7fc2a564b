// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.utils.resourcedownloader;

import java.net.URL;

public class ResourceDownloaderFactory {
	public ResourceDownloader create(URL url) { return new ResourceDownloader(url, 0); }

	public ResourceDownloader getTimeoutDownloader(ResourceDownloader rd, int timeoutMillis) {
		return new ResourceDownloader(rd.url, timeoutMillis);
	}
}
