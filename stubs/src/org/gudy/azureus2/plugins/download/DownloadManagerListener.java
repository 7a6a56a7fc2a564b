// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.download;

public interface DownloadManagerListener {
	void downloadAdded(Download d);
	void downloadRemoved(Download d);
}
