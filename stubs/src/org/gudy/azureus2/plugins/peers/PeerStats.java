// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.peers;

public class PeerStats {
	/** Host side: when the connection was established, in ms. */
	public volatile long established = System.currentTimeMillis();

	/** ms */
	public long getTimeSinceConnectionEstablished() { return System.currentTimeMillis() - established; }
}
