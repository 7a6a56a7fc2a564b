// Stand-in for the Azureus host, not Azureus: a download moves no data here; its peers are the ones
// the stand-in host program connects, and stop() disconnects them.
package org.gudy.azureus2.plugins.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.gudy.azureus2.plugins.peers.PeerManager;
import org.gudy.azureus2.plugins.torrent.Torrent;

public class Download {
	private final DownloadManager manager;
	private final Torrent torrent;
	private final File dataLocation;
	private PeerManager peerManager;
	private final List<DownloadPeerListener> peerListeners = new ArrayList<DownloadPeerListener>();

	Download(DownloadManager manager, Torrent torrent, File dataLocation) {
		this.manager = manager;
		this.torrent = torrent;
		this.dataLocation = dataLocation;
		this.peerManager = new PeerManager(this);
	}

	public String getName() { return torrent.getName(); }
	public Torrent getTorrent() { return torrent; }
	public DownloadStats getStats() { return new DownloadStats(peerManager); }
	public synchronized PeerManager getPeerManager() { return peerManager; }

	/** Host side: the data folder, null for the default one. */
	public File getDataLocation() { return dataLocation; }

	/** Told of a peer manager already there too. */
	public synchronized void addPeerListener(DownloadPeerListener l) {
		peerListeners.add(l);
		if (peerManager != null) l.peerManagerAdded(this, peerManager);
	}

	public synchronized void stop() throws DownloadException {
		if (peerManager == null) return;
		peerManager.close();
		for (DownloadPeerListener l : peerListeners) l.peerManagerRemoved(this, peerManager);
		peerManager = null;
	}

	/** The stand-in writes no data, so deleteData has nothing to delete. */
	public void remove(boolean deleteTorrent, boolean deleteData) throws DownloadException, DownloadRemovalVetoException {
		stop();
		manager.remove(this);
	}
}
