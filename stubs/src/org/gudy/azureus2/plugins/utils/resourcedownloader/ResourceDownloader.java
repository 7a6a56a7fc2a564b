// Stand-in for the Azureus host, not Azureus: reads a URL whole, within its timeout (0: none).
package org.gudy.azureus2.plugins.utils.resourcedownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ResourceDownloader {
	final URL url;
	private final int timeoutMillis;

	ResourceDownloader(URL url, int timeoutMillis) {
		this.url = url;
		this.timeoutMillis = timeoutMillis;
	}

	public InputStream download() throws ResourceDownloaderException {
		try {
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			try (InputStream in = conn.getInputStream()) {
				return new ByteArrayInputStream(in.readAllBytes());
			}
		} catch (IOException e) {
			throw new ResourceDownloaderException(url + ": " + e);
		}
	}
}
