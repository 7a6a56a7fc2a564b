// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.torrent;

public class Torrent {
	private final String name;
	private final long size;

	Torrent(String name, long size) {
		this.name = name;
		this.size = size;
	}

	public String getName() { return name; }
	/** bytes */
	public long getSize() { return size; }
	/** The name is read as UTF-8 already. */
	public void setDefaultEncoding() throws TorrentEncodingException { }
}
