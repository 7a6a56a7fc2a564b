// Stand-in for the Azureus host, not Azureus: reads a .torrent's name and total size (bencode).
package org.gudy.azureus2.plugins.torrent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import com.dampcake.bencode.Bencode;
import com.dampcake.bencode.Type;

public class TorrentManager {
	@SuppressWarnings("unchecked")
	public Torrent createFromBEncodedInputStream(InputStream is) throws TorrentException {
		try {
			// Keeps only the name and total length; Azureus's Torrent also carries hash, trackers
			// and files.
			Map<String, Object> info = (Map<String, Object>) new Bencode().decode(is.readAllBytes(), Type.DICTIONARY).get("info");
			long size = 0;
			if (info.get("length") != null) {
				size = (Long) info.get("length");
			} else {
				for (Object file : (List<Object>) info.get("files")) size += (Long) ((Map<String, Object>) file).get("length");
			}
			return new Torrent((String) info.get("name"), size);
		} catch (IOException | RuntimeException e) {
			throw new TorrentException("not a torrent: " + e);
		}
	}
}
