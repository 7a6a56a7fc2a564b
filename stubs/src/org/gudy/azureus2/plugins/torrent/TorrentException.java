// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.torrent;

public class TorrentException extends Exception {
	public TorrentException(String message) { super(message); }
}
