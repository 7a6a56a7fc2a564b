// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.download;

import org.gudy.azureus2.plugins.peers.PeerManager;

public interface DownloadPeerListener {
	void peerManagerAdded(Download d, PeerManager pm);
	void peerManagerRemoved(Download d, PeerManager pm);
}
