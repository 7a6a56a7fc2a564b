// Stand-in for the Azureus host, not Azureus: a download's rates are the sums of its peers' rates.
package org.gudy.azureus2.plugins.download;

import org.gudy.azureus2.plugins.peers.Peer;
import org.gudy.azureus2.plugins.peers.PeerManager;

public class DownloadStats {
	private long download, upload;

	DownloadStats(PeerManager pm) {
		if (pm == null) return;
		for (Peer p : pm.getPeers()) {
			download += p.downloadRate;
			upload += p.uploadRate;
		}
	}

	/** bytes/s */
	public long getDownloadAverage() { return download; }
	/** bytes/s */
	public long getUploadAverage() { return upload; }
}
