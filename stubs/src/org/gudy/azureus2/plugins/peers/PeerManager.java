// Stand-in for the Azureus host, not Azureus: the peers of one download; tells its listeners of
// peers that connect and disconnect, holding no lock while they run.
package org.gudy.azureus2.plugins.peers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;

public class PeerManager {
	private volatile Download download;
	private final List<Peer> peers = new CopyOnWriteArrayList<Peer>();
	private final List<PeerManagerListener> listeners = new CopyOnWriteArrayList<PeerManagerListener>();

	public PeerManager(Download download) { this.download = download; }

	/** Throws once the download has stopped. */
	public Download getDownload() throws DownloadException {
		Download d = download;
		if (d == null) throw new DownloadException("download stopped");
		return d;
	}

	public Peer[] getPeers() { return peers.toArray(new Peer[0]); }

	public void addListener(PeerManagerListener l) { listeners.add(l); }

	/** Host side: a peer connects. */
	public void addPeer(Peer p) {
		peers.add(p);
		for (PeerManagerListener l : listeners) l.peerAdded(this, p);
	}

	public void removePeer(Peer p) {
		if (peers.remove(p))
			for (PeerManagerListener l : listeners) l.peerRemoved(this, p);
	}

	/** Host side: the download stops; every peer disconnects. */
	public void close() {
		for (Peer p : getPeers()) removePeer(p);
		download = null;
	}
}
