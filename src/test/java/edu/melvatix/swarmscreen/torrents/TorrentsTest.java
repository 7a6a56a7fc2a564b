/*
 * Drives TorrentManager and TorrentFetcher through one scenario: links found on a page, the size
 * limit, the data folder, the privacy target, stats, disabling, deletion, and a page that stalls
 * mid-response.
 */
package edu.melvatix.swarmscreen.torrents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.melvatix.swarmscreen.SSConfiguration;
import edu.melvatix.swarmscreen.TestHost;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.gudy.azureus2.plugins.download.Download;
import org.junit.Test;

public class TorrentsTest {

	private TestHost host;

	/**
	 * Names of the user downloads when user is true, of the transient ones otherwise.
	 */
	private Set<String> names(boolean user) {
		Set<String> names = new HashSet<String>();
		for (Download d : host.pi.getDownloadManager().getDownloads()) {
			if (TorrentManager.getInstance().isUserDownload(d) == user) names.add(d.getName());
		}
		return names;
	}

	@Test
	public void keepsAsManyTransientDownloadsAsThePrivacyLevelAsks() throws Exception {
		host = new TestHost();
		host.files.put("/list/a.torrent", TestHost.torrent("a", 3 * 1024 * 1024));
		host.files.put("/list/b.torrent", TestHost.torrent("b", 1024));
		host.files.put("/other/c.torrent", TestHost.torrent("c", 2048));
		// 50 MB exceeds the 10 MB limit set below; the 3 MB torrent stays within it.
		host.files.put("/list/big.torrent", TestHost.torrent("big", 50L * 1024 * 1024));
		host.page("a.torrent", host.url("/other/c.torrent"), "b.torrent", "big.torrent");
		SSConfiguration conf = SSConfiguration.getInstance();
		conf.setMaxFileSize(10);
		conf.setTorrentDataDir(host.dir.getPath());
		// Level 200 with one user download sets the target to ceil(1 * 200 / 100.0) = 2, hence
		// three downloads in all.
		conf.setPrivacyLevel(200);
		Download user = host.addUserDownload("mine");
		host.start();
		host.awaitDownloads(3);

		// Relative and absolute links.
		Set<URL> found = TorrentFetcher.getInstance().getRandomTorrents();
		assertEquals(4, found.size());
		assertTrue(found.contains(new URL(host.url("/list/a.torrent"))));
		assertTrue(found.contains(new URL(host.url("/other/c.torrent"))));

		// Two for the one user download, in the data folder, never the 50 MB one.
		assertEquals(2, names(false).size());
		assertFalse(names(false).contains("big"));
		assertEquals(Set.of("mine"), names(true));
		Download random = null;
		for (Download d : host.pi.getDownloadManager().getDownloads()) {
			if (d != user) random = d;
		}
		assertEquals(host.dir, random.getDataLocation());
		assertEquals(null, user.getDataLocation());

		TestHost.connect(user, "127.0.0.11", 10);
		TestHost.connect(user, "127.0.0.12", 10);
		TestHost.connect(random, "127.0.0.13", 10);
		// Each peer sends 100 and receives 10 bytes/s.
		assertEquals("1\t2\t200\t100\t20\t10\t3", TorrentManager.getInstance().getDownloadStats().toString());

		conf.setEnabled(false);
		TorrentManager.getInstance().loadTransientTorrents();
		// Disabled means a target of 0, so both transient downloads are removed.
		assertEquals(1, host.pi.getDownloadManager().getDownloads().length);

		// Only the one small torrent not tried yet is left to take.
		conf.setEnabled(true);
		TorrentManager.getInstance().loadTransientTorrents();
		// Two of a, b and c were tried and removed, and big is too large, so only the one left is
		// added and the target of 2 is not reached.
		assertEquals(1, names(false).size());
		TorrentManager.getInstance().deleteTransientTorrents();
		assertEquals(Set.of("mine"), names(true));
		assertEquals(1, host.pi.getDownloadManager().getDownloads().length);

		// A page that stops mid-response is given up, and the fetch goes on to the next page.
		ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				// Promises 99 bytes, sends two and does not close the connection, so the fetch has
				// to give up on this page by itself.
				stalled.accept().getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 99\r\n\r\n<a".getBytes());
			} catch (IOException e) {
			}
		}).start();
		host.files.put("/list/d.torrent", TestHost.torrent("d", 1024));
		host.page("d.torrent");
		conf.setTorrentURLs(new String[] {"http://127.0.0.1:" + stalled.getLocalPort() + "/", host.url("/list/page.html")});
		Thread fetch = new Thread(() -> TorrentFetcher.getInstance().perform(null));
		fetch.start();
		// The fetch counts as done when its thread ends within 20 s.
		fetch.join(20000);
		assertFalse(fetch.isAlive());
		// found is the set returned earlier, so this checks that the fetcher added d to that same
		// set after moving past the stalled page.
		assertTrue(found.contains(new URL(host.url("/list/d.torrent"))));
	}
}
