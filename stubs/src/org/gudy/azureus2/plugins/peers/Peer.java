// Stand-in for the Azureus host, not Azureus: a connected peer, with the rates the host gave it.
package org.gudy.azureus2.plugins.peers;

public class Peer {
	private final PeerManager manager;
	private final String ip;
	private final PeerStats stats = new PeerStats();
	/** Host side: bytes/s from and to this peer. */
	public final long downloadRate, uploadRate;

	public Peer(PeerManager manager, String ip, long downloadRate, long uploadRate) {
		this.manager = manager;
		this.ip = ip;
		this.downloadRate = downloadRate;
		this.uploadRate = uploadRate;
	}

	public String getIp() { return ip; }
	public PeerManager getManager() { return manager; }
	public PeerStats getStats() { return stats; }
}
