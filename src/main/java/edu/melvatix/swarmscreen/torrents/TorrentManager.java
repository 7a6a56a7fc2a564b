/*
 * Tracks the downloads it adds itself, called transient, and keeps their number at the share of
 * the user's downloads that the privacy level sets. loadTransientTorrents counts user downloads,
 * removes surplus transient ones, then tries random torrent URLs from TorrentFetcher until the
 * target is met. addTransientTorrent fetches and size-checks each torrent, and remove stops and
 * deletes a download. isUserDownload and getDownloadStats split downloads by membership in
 * transientDownloads, and triedTorrents keeps each URL from being tried twice.
 */
package edu.melvatix.swarmscreen.torrents;

import edu.melvatix.swarmscreen.Main;
import edu.melvatix.swarmscreen.SSConfiguration;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;
import org.gudy.azureus2.plugins.download.DownloadRemovalVetoException;
import org.gudy.azureus2.plugins.peers.PeerManager;
import org.gudy.azureus2.plugins.torrent.Torrent;
import org.gudy.azureus2.plugins.torrent.TorrentException;
import org.gudy.azureus2.plugins.utils.resourcedownloader.ResourceDownloaderException;
import org.gudy.azureus2.plugins.utils.resourcedownloader.ResourceDownloaderFactory;

/**
 * Keeps the transient downloads: random torrents added beside the user's own downloads, as many
 * as the privacy level asks.
 */
public class TorrentManager {

	private static TorrentManager self;

	private final Set<Download> transientDownloads = Collections.synchronizedSet(new HashSet<Download>());
	/**
	 * Grows for the life of the manager and is touched only inside synchronized
	 * loadTransientTorrents.
	 */
	private final Set<URL> triedTorrents = new HashSet<URL>();

	public static synchronized TorrentManager getInstance() {
		if (self == null) {
			self = new TorrentManager();
		}
		return self;
	}

	/**
	 * False for the downloads this manager added as transient, true for all others.
	 */
	public boolean isUserDownload(Download d) {
		return !transientDownloads.contains(d);
	}

	/**
	 * Adds or removes transient downloads until there are ceil(user downloads * privacy level /
	 * 100) of them, or none while SwarmScreen is disabled. New ones are random, untried torrents
	 * from the fetcher, within the maximum file size.
	 */
	public synchronized void loadTransientTorrents() {
		SSConfiguration conf = SSConfiguration.getInstance();
		int userDownloads = 0;
		for (Download d : Main.getPluginInterface().getDownloadManager().getDownloads()) {
			if (isUserDownload(d)) {
				userDownloads++;
			}
		}
		// Dividing by 100.0 keeps the fraction before rounding up: 3 user downloads at level 50
		// give ceil(1.5) = 2, where integer division would give 1; 1 download at level 200 gives
		// 2.
		int target = conf.isEnabled() ? (int) Math.ceil(userDownloads * conf.getPrivacyLevel() / 100.0) : 0;

		// A copy, since remove changes the set; entries from index target on are removed, in the
		// hash set's order.
		List<Download> current = new ArrayList<Download>(transientDownloads);
		for (int i = target; i < current.size(); i++) {
			remove(current.get(i));
		}

		List<URL> untried = new ArrayList<URL>(TorrentFetcher.getInstance().getRandomTorrents());
		untried.removeAll(triedTorrents);
		Collections.shuffle(untried);
		for (URL u : untried) {
			if (transientDownloads.size() >= target) {
				break;
			}
			// Marked tried before the attempt, so a torrent that fails or is too large is never
			// fetched again.
			triedTorrents.add(u);
			// May add nothing, and then the loop goes on to the next URL; when URLs run out, fewer
			// than target remain.
			addTransientTorrent(u, conf);
		}
	}

	private void addTransientTorrent(URL u, SSConfiguration conf) {
		PluginInterface pi = Main.getPluginInterface();
		ResourceDownloaderFactory factory = pi.getUtilities().getResourceDownloaderFactory();
		try {
			Torrent t = pi.getTorrentManager().createFromBEncodedInputStream(
					factory.getTimeoutDownloader(factory.create(u), 1000 * 60 * 2).download());
			t.setDefaultEncoding();
			// The limit is in bytes, as a long: 10 MB allows 10485760 bytes, so a 3 MB torrent
			// passes and a 50 MB one is skipped; the long factors keep limits of 2048 MB and up
			// from overflowing int.
			if (t.getSize() > conf.getMaxFileSize() * 1024L * 1024L) {
				return; // too large to hide in
			}
			String dir = conf.getTorrentDataDir();
			// An empty value, or "null" as saveProperties writes for a null directory, passes no
			// directory to addDownload.
			File dataDir = (dir == null || dir.length() == 0 || dir.equals("null")) ? null : new File(dir);
			transientDownloads.add(pi.getDownloadManager().addDownload(t, null, dataDir));
		} catch (ResourceDownloaderException e) {
			e.printStackTrace();
		} catch (TorrentException e) {
			e.printStackTrace();
		} catch (DownloadException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and removes every transient download with its data.
	 */
	public synchronized void deleteTransientTorrents() {
		for (Download d : new ArrayList<Download>(transientDownloads)) {
			remove(d);
		}
	}

	private void remove(Download d) {
		try {
			d.stop();
			d.remove(true, true);
			// Dropped from the set only after removal succeeds, so a download whose removal fails
			// stays tracked for the next call.
			transientDownloads.remove(d);
		} catch (DownloadException e) {
			e.printStackTrace();
		} catch (DownloadRemovalVetoException e) {
			e.printStackTrace();
		}
	}

	public DownloadStats getDownloadStats() {
		DownloadStats ds = new DownloadStats();
		for (Download d : Main.getPluginInterface().getDownloadManager().getDownloads()) {
			boolean user = isUserDownload(d);
			if (user) {
				ds.userDownloads++;
				ds.userDownloadRate += d.getStats().getDownloadAverage();
				ds.userUploadRate += d.getStats().getUploadAverage();
			} else {
				ds.transientDownloads++;
				ds.transientDownloadRate += d.getStats().getDownloadAverage();
				ds.transientUploadRate += d.getStats().getUploadAverage();
			}
			PeerManager pm = d.getPeerManager();
			if (pm != null) {
				ds.connectedPeers += pm.getPeers().length;
			}
		}
		return ds;
	}

	/**
	 * Counts and rates (bytes/s) of the user and transient downloads, and the connected peers.
	 */
	public static class DownloadStats {
		long userDownloads, transientDownloads;
		long userDownloadRate, transientDownloadRate;
		long userUploadRate, transientUploadRate;
		long connectedPeers;

		@Override
		public String toString() {
			return userDownloads + "\t" + transientDownloads + "\t" + userDownloadRate + "\t" + transientDownloadRate
					+ "\t" + userUploadRate + "\t" + transientUploadRate + "\t" + connectedPeers;
		}
	}
}
