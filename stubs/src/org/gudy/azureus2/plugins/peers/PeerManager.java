// Stand-in for the Azureus host, not Azureus: the peers of one download; tells its listeners of
// peers that connect and disconnect.
package org.gudy.azureus2.plugins.peers;

import java.util.ArrayList;
import java.util.List;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;

public class PeerManager {
	private volatile Download download;
	private final List<Peer> peers = new ArrayList<Peer>();
	private final List<PeerManagerListener> listeners = new ArrayList<PeerManagerListener>();

	public PeerManager(Download download) { this.download = download; }

	/** Throws once the download has stopped. */
	public Download getDownload() throws DownloadException {
		Download d = download;
		if (d == null) throw new DownloadException("download stopped");
		return d;
	}

	public synchronized Peer[] getPeers() { return peers.toArray(new Peer[0]); }

	public synchronized void addListener(PeerManagerListener l) { listeners.add(l); }

	/** Host side: a peer connects. */
	public synchronized void addPeer(Peer p) {
		peers.add(p);
		for (PeerManagerListener l : listeners) l.peerAdded(this, p);
	}

	public synchronized void removePeer(Peer p) {
		if (peers.remove(p))
			for (PeerManagerListener l : listeners) l.peerRemoved(this, p);
	}

	/** Host side: the download stops; every peer disconnects. */
	public synchronized void close() {
		for (Peer p : getPeers()) removePeer(p);
		download = null;
	}
}
