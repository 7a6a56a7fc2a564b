// Stand-in for the Azureus host, not Azureus: keeps the list of downloads and tells its listeners,
// holding no lock while they run.
package org.gudy.azureus2.plugins.download;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.torrent.Torrent;

public class DownloadManager {
	private final List<Download> downloads = new CopyOnWriteArrayList<Download>();
	private final List<DownloadManagerListener> listeners = new CopyOnWriteArrayList<DownloadManagerListener>();

	public Download[] getDownloads() { return downloads.toArray(new Download[0]); }

	/** dataLocation null: the host's default folder. */
	public Download addDownload(Torrent t, File torrentLocation, File dataLocation) throws DownloadException {
		if (t == null) throw new DownloadException("no torrent");
		Download d = new Download(this, t, dataLocation);
		downloads.add(d);
		for (DownloadManagerListener l : listeners) l.downloadAdded(d);
		return d;
	}

	/** Told of the downloads already there too. */
	public void addListener(DownloadManagerListener l) {
		listeners.add(l);
		for (Download d : downloads) l.downloadAdded(d);
	}

	void remove(Download d) {
		if (downloads.remove(d))
			for (DownloadManagerListener l : listeners) l.downloadRemoved(d);
	}
}
