// Stand-in for the Azureus host, not Azureus: a download moves no data here; its peers are the ones
// the stand-in host program connects, and stop() disconnects them.
package org.gudy.azureus2.plugins.download;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.peers.PeerManager;
import org.gudy.azureus2.plugins.torrent.Torrent;

public class Download {
	private final DownloadManager manager;
	private final Torrent torrent;
	private final File dataLocation;
	private volatile PeerManager peerManager;
	private final List<DownloadPeerListener> peerListeners = new CopyOnWriteArrayList<DownloadPeerListener>();

	Download(DownloadManager manager, Torrent torrent, File dataLocation) {
		this.manager = manager;
		this.torrent = torrent;
		this.dataLocation = dataLocation;
		this.peerManager = new PeerManager(this);
	}

	public String getName() { return torrent.getName(); }
	public Torrent getTorrent() { return torrent; }
	public DownloadStats getStats() { return new DownloadStats(peerManager); }
	public PeerManager getPeerManager() { return peerManager; }

	/** Host side: the data folder, null for the default one. */
	public File getDataLocation() { return dataLocation; }

	/** Told of a peer manager already there too. */
	public void addPeerListener(DownloadPeerListener l) {
		peerListeners.add(l);
		PeerManager pm = peerManager;
		if (pm != null) l.peerManagerAdded(this, pm);
	}

	public void stop() throws DownloadException {
		PeerManager pm = peerManager;
		if (pm == null) return;
		pm.close();
		peerManager = null;
		for (DownloadPeerListener l : peerListeners) l.peerManagerRemoved(this, pm);
	}

	/** The stand-in writes no data, so deleteData has nothing to delete. */
	public void remove(boolean deleteTorrent, boolean deleteData) throws DownloadException, DownloadRemovalVetoException {
		stop();
		manager.remove(this);
	}
}
