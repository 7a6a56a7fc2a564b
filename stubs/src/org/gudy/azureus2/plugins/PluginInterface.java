// Stand-in for the Azureus host, not Azureus: what the host hands a plug-in.
package org.gudy.azureus2.plugins;

import java.util.ArrayList;
import java.util.List;

import org.gudy.azureus2.plugins.download.DownloadManager;
import org.gudy.azureus2.plugins.logging.Logger;
import org.gudy.azureus2.plugins.torrent.TorrentManager;
import org.gudy.azureus2.plugins.ui.UIManager;
import org.gudy.azureus2.plugins.utils.Utilities;

public class PluginInterface {
	private final Utilities utilities = new Utilities();
	private final DownloadManager downloadManager = new DownloadManager();
	private final TorrentManager torrentManager = new TorrentManager();
	private final UIManager uiManager = new UIManager();
	private final Logger logger = new Logger();
	private final List<PluginListener> listeners = new ArrayList<PluginListener>();

	public Utilities getUtilities() { return utilities; }
	public DownloadManager getDownloadManager() { return downloadManager; }
	public TorrentManager getTorrentManager() { return torrentManager; }
	public UIManager getUIManager() { return uiManager; }
	public Logger getLogger() { return logger; }

	/** The working directory, unless the system property azureus.plugin.dir names another. */
	public String getPluginDirectoryName() {
		return System.getProperty("azureus.plugin.dir", System.getProperty("user.dir"));
	}

	public synchronized void addListener(PluginListener l) { listeners.add(l); }

	/** Host side: tells the plug-in's listeners that start-up is done. */
	public synchronized void initializationComplete() {
		for (PluginListener l : listeners) l.initializationComplete();
	}

	/** Host side: closedownInitiated, then closedownComplete, to every listener. */
	public synchronized void closedown() {
		for (PluginListener l : listeners) l.closedownInitiated();
		for (PluginListener l : listeners) l.closedownComplete();
	}
}
