// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.peers;

public interface PeerManagerListener {
	void peerAdded(PeerManager manager, Peer peer);
	void peerRemoved(PeerManager manager, Peer peer);
}
