// Stand-in for the Azureus host, not Azureus: the host program. It loads the plug-in named in
// plugin.properties, opens its views in SWT windows, and takes commands typed on standard input:
//   add FILE-OR-URL        the user adds a .torrent
//   peer N IP [DOWN UP]    a peer at IP connects to download N (as numbered by list), rates in bytes/s
//   drop IP                that peer disconnects
//   list                   the downloads, numbered, with name, size, data folder and peers
//   quit                   closedown, views destroyed, exit (so does the end of the input)
package org.gudy.azureus2.ui.swt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.gudy.azureus2.plugins.Plugin;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.peers.Peer;
import org.gudy.azureus2.plugins.peers.PeerManager;
import org.gudy.azureus2.ui.swt.plugins.UISWTInstance;

public class StandInHost {
	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (InputStream in = StandInHost.class.getResourceAsStream("/plugin.properties")) {
			props.load(in);
		}
		final PluginInterface pi = new PluginInterface();
		Plugin plugin = (Plugin) Class.forName(props.getProperty("plugin.class")).getDeclaredConstructor().newInstance();
		plugin.initialize(pi);
		pi.initializationComplete();
		System.out.println("Started " + props.getProperty("plugin.name") + " " + props.getProperty("plugin.version")
				+ ". Commands: add FILE-OR-URL, peer N IP [DOWN UP], drop IP, list, quit");

		final Display display = new Display();
		pi.getUIManager().attachUI(new UISWTInstance(display));
		Thread commands = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				String line;
				while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
					try {
						command(pi, line.trim().split("\\s+"));
					} catch (Exception e) {
						System.out.println("error: " + e);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			display.asyncExec(() -> {
				pi.closedown();
				display.dispose();
			});
		}, "Commands");
		commands.setDaemon(true);
		commands.start();
		while (!display.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		System.exit(0);
	}

	private static void command(PluginInterface pi, String[] w) throws Exception {
		Download[] downloads = pi.getDownloadManager().getDownloads();
		if (w[0].equals("add") && w.length == 2) {
			File f = new File(w[1]);
			try (InputStream in = f.exists() ? new FileInputStream(f) : new URL(w[1]).openStream()) {
				Download d = pi.getDownloadManager().addDownload(pi.getTorrentManager().createFromBEncodedInputStream(in), null, null);
				System.out.println("added " + d.getName());
			}
		} else if (w[0].equals("peer") && (w.length == 3 || w.length == 5)) {
			PeerManager pm = downloads[Integer.parseInt(w[1]) - 1].getPeerManager();
			pm.addPeer(new Peer(pm, w[2], w.length == 5 ? Long.parseLong(w[3]) : 0, w.length == 5 ? Long.parseLong(w[4]) : 0));
		} else if (w[0].equals("drop") && w.length == 2) {
			for (Download d : downloads) {
				PeerManager pm = d.getPeerManager();
				if (pm == null) continue;
				for (Peer p : pm.getPeers()) {
					if (p.getIp().equals(w[1])) pm.removePeer(p);
				}
			}
		} else if (w[0].equals("list")) {
			for (int i = 0; i < downloads.length; i++) {
				Download d = downloads[i];
				StringBuilder peers = new StringBuilder();
				if (d.getPeerManager() != null) {
					for (Peer p : d.getPeerManager().getPeers()) {
						peers.append(" " + p.getIp() + " (" + p.downloadRate + "/" + p.uploadRate + " B/s)");
					}
				}
				System.out.println((i + 1) + ". " + d.getName() + ", " + d.getTorrent().getSize() + " bytes, data in "
						+ (d.getDataLocation() == null ? "the default folder" : d.getDataLocation()) + ", peers:" + peers);
			}
		} else {
			System.out.println("commands: add FILE-OR-URL, peer N IP [DOWN UP], drop IP, list, quit");
		}
	}
}
