package edu.melvatix.swarmscreen;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.peers.Peer;
import org.gudy.azureus2.plugins.peers.PeerManager;

/**
 * Test helper: the stand-in host with a plug-in directory of its own, and a web server on
 * 127.0.0.1 that serves the pages and torrents put into files.
 */
public class TestHost {
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final PluginInterface pi = new PluginInterface();
	public final File dir;
	private final HttpServer server;

	public TestHost() throws IOException {
		dir = Files.createTempDirectory("swarmscreen").toFile();
		System.setProperty("azureus.plugin.dir", dir.getPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = files.get(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null) ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public static byte[] torrent(String name, long size) {
		return ("d4:infod6:lengthi" + size + "e4:name" + name.length() + ":" + name + "ee").getBytes();
	}

	/** Serves a page at /list/page.html linking the given torrent paths. */
	public void page(String... links) {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		for (String link : links) sb.append("<a href=\"" + link + "\">t</a><br>\n");
		files.put("/list/page.html", sb.toString().getBytes());
		SSConfiguration.getInstance().setTorrentURLs(new String[] {url("/list/page.html")});
	}

	/** The plug-in, started as the host starts it. */
	public Main start() {
		Main main = new Main();
		main.initialize(pi);
		return main;
	}

	/** The plug-in started beside one user download, and one transient download from a served page. */
	public Download[] startWithUserAndRandomDownload() throws Exception {
		files.put("/list/r.torrent", torrent("r", 5000));
		page("r.torrent");
		addUserDownload("mine");
		start();
		return awaitDownloads(2);
	}

	/** Waits, 10 s at the most, until the host has n downloads: the fetcher's first run is done. */
	public Download[] awaitDownloads(int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (pi.getDownloadManager().getDownloads().length < n && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return pi.getDownloadManager().getDownloads();
	}

	public Download addUserDownload(String name) throws Exception {
		return pi.getDownloadManager().addDownload(
				pi.getTorrentManager().createFromBEncodedInputStream(new ByteArrayInputStream(torrent(name, 1000))), null, null);
	}

	/** A peer at ip connects to d; its connection was established secondsAgo. */
	public static Peer connect(Download d, String ip, long secondsAgo) {
		PeerManager pm = d.getPeerManager();
		Peer p = new Peer(pm, ip, 100, 10);
		p.getStats().established -= secondsAgo * 1000;
		pm.addPeer(p);
		return p;
	}
}
