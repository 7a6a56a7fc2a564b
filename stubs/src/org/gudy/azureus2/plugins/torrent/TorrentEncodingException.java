// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.torrent;

public class TorrentEncodingException extends TorrentException {
	public TorrentEncodingException(String message) { super(message); }
}
