/*
 * Starts the plug-in on a test host and checks that it reads saved settings, hooks the profiler
 * onto new peers, runs the fetcher at once and saves settings at closedown.
 */
package edu.melvatix.swarmscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.melvatix.swarmscreen.connection.ConnectionProfiler;
import edu.melvatix.swarmscreen.torrents.TorrentManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import org.gudy.azureus2.plugins.download.Download;
import org.junit.Test;

public class MainTest {

	@Test
	public void startReadsSettingsHooksProfilerAndStartsFetcher() throws Exception {
		TestHost host = new TestHost();
		host.files.put("/list/t1.torrent", TestHost.torrent("t1", 5000));
		host.files.put("/list/page.html", "<a href=\"t1.torrent\">t1</a>".getBytes());
		try (FileWriter w = new FileWriter(new File(host.dir, "swarmscreen.properties"))) {
			// Written before start so loadProperties reads it; torrentDownloadInterval is left
			// out, so its value stays 600.
			w.write("enabled=true\ntorrentURLs=" + host.url("/list/page.html") + "\nprivacyLevel=100\nmaxFileSize=7\n");
		}
		// Added before start: with privacy level 100 the target is ceil(1 * 100 / 100.0) = 1
		// transient download.
		Download user = host.addUserDownload("mine");
		host.start();
		assertEquals(7, SSConfiguration.getInstance().getMaxFileSize());
		assertEquals(host.url("/list/page.html"), SSConfiguration.getInstance().getTorrentURLs()[0]);
		assertEquals(600, SSConfiguration.getInstance().getTorrentDownloadInterval());

		// The fetcher's first run, at once, adds one transient download for the one user download.
		Download random = host.awaitDownloads(2)[1];
		assertFalse(TorrentManager.getInstance().isUserDownload(random));

		// Peers that connect now reach the profiler through the hooks alone.
		TestHost.connect(user, "127.0.0.1", 150);
		TestHost.connect(random, "127.0.0.2", 300);
		// Called directly instead of waiting for the five-second timer.
		ConnectionProfiler.getInstance().updateConnectionStats();
		// 300 s of transient connection time against 150 s of user time gives 2.0.
		assertEquals(2.0, ConnectionProfiler.getInstance().getConnectionTimesRatio(), 0.02);
	}

	@Test
	public void closedownSavesSettings() throws Exception {
		TestHost host = new TestHost();
		host.start();
		SSConfiguration conf = SSConfiguration.getInstance();
		conf.setEnabled(false);
		conf.setPrivacyLevel(150);
		conf.setTorrentURLs(new String[] {"http://a.example/x", "http://b.example/y"});
		conf.setTorrentDataDir("/data/random");
		// Reaches closedownInitiated through the listener that initialize registered.
		host.pi.closedown();
		assertTrue(Main.isShuttingDown());

		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(host.dir, "swarmscreen.properties"))) {
			p.load(in);
		}
		assertEquals("false", p.getProperty("enabled"));
		assertEquals("150", p.getProperty("privacyLevel"));
		// The URL array is joined by a newline, which loadProperties splits back into the two
		// URLs.
		assertEquals("http://a.example/x\nhttp://b.example/y", p.getProperty("torrentURLs"));
		assertEquals("/data/random", p.getProperty("torrentDataDir"));
		assertEquals("1024", p.getProperty("maxFileSize"));
	}
}
