/*
 * Starts SwarmScreen inside the host client. initialize stores the plug-in interface and logger in
 * static fields and loads saved settings into SSConfiguration. It then hooks ConnectionProfiler
 * onto the peer manager of each download that is added, schedules the profiler every five seconds
 * and the torrent fetcher once at start, and adds SSView to an SWT UI. Other classes reach the
 * host through the static getters, so initialize must run before them. At closedown the plug-in,
 * registered as its own PluginListener, sets the shutting-down flag and writes the settings back
 * to the properties file.
 */
package edu.melvatix.swarmscreen;

import edu.melvatix.swarmscreen.analysis.Driver;
import edu.melvatix.swarmscreen.connection.ConnectionProfiler;
import edu.melvatix.swarmscreen.torrents.TorrentFetcher;
import edu.melvatix.swarmscreen.ui.SSView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import org.gudy.azureus2.plugins.Plugin;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.PluginListener;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadManagerListener;
import org.gudy.azureus2.plugins.download.DownloadPeerListener;
import org.gudy.azureus2.plugins.logging.LoggerChannel;
import org.gudy.azureus2.plugins.peers.PeerManager;
import org.gudy.azureus2.plugins.ui.UIInstance;
import org.gudy.azureus2.plugins.ui.UIManagerListener;
import org.gudy.azureus2.plugins.utils.UTTimer;
import org.gudy.azureus2.ui.swt.plugins.UISWTInstance;

/**
 * The plug-in class the host creates from plugin.properties.
 */
public class Main implements Plugin, PluginListener {

	private static final String PROPERTIES_FILE = "swarmscreen.properties";

	/**
	 * Set by the constructor, so getInstance returns the last Main created.
	 */
	private static Main self;
	private static PluginInterface pluginInterface;
	private static LoggerChannel logger;
	private static boolean shuttingDown = false;

	private final HashMap<String, UTTimer> timers = new HashMap<String, UTTimer>();

	public Main() {
		self = this;
	}

	public static PluginInterface getPluginInterface() {
		return pluginInterface;
	}

	public static Main getInstance() {
		return self;
	}

	public static LoggerChannel getLogger() {
		return logger;
	}

	public static boolean isShuttingDown() {
		return shuttingDown;
	}

	/**
	 * One timer per name, made on first use.
	 */
	public synchronized UTTimer getTimer(String name) {
		UTTimer timer = timers.get(name);
		if (timer == null) {
			// Needs pluginInterface, which initialize sets; later calls with the same name reuse
			// this timer.
			timer = pluginInterface.getUtilities().createTimer(name);
			timers.put(name, timer);
		}
		return timer;
	}

	@Override
	public void initialize(final PluginInterface pi) {
		// Stored first because loadProperties (through propertiesFile) and getTimer read this
		// static field.
		pluginInterface = pi;
		logger = pi.getLogger().getChannel("SwarmScreen");
		pi.getUtilities().getLocaleUtilities().integrateLocalisedMessageBundle("edu.melvatix.swarmscreen.internat.Messages");
		loadProperties();
		// Registers this object so the host calls closedownInitiated at shutdown.
		pi.addListener(this);

		// Profile the peers of every download.
		final DownloadPeerListener peerListener = new DownloadPeerListener() {
			public void peerManagerAdded(Download d, PeerManager pm) {
				// The single profiler instance is added to every peer manager, for user and
				// transient downloads alike.
				pm.addListener(ConnectionProfiler.getInstance());
			}
			public void peerManagerRemoved(Download d, PeerManager pm) {
			}
		};
		pi.getDownloadManager().addListener(new DownloadManagerListener() {
			public void downloadAdded(Download d) {
				d.addPeerListener(peerListener);
			}
			public void downloadRemoved(Download d) {
			}
		});
		getTimer("ConnectionProfiler").addPeriodicEvent(5000, ConnectionProfiler.getInstance());
		// A due time of now makes the fetcher run once at start, which MainTest waits on.
		getTimer("TorrentFetcher").addEvent(System.currentTimeMillis(), TorrentFetcher.getInstance());

		pi.getUIManager().addUIListener(new UIManagerListener() {
			public void UIAttached(UIInstance instance) {
				if (instance instanceof UISWTInstance) {
					((UISWTInstance) instance).addView(UISWTInstance.VIEW_MAIN, SSView.VIEWID, new SSView(pi));
				}
			}
			public void UIDetached(UIInstance instance) {
			}
		});

		// The experiment driver, when the plug-in runs with -Dswarmscreen.driver=true.
		if (Boolean.getBoolean("swarmscreen.driver")) {
			// Reached only when Boolean.getBoolean finds the system property equal to "true",
			// ignoring case.
			Driver.getInstance();
		}
	}

	public void initializationComplete() {
	}

	public void closedownInitiated() {
		shuttingDown = true;
		saveProperties();
	}

	public void closedownComplete() {
	}

	private static File propertiesFile() {
		return new File(pluginInterface.getPluginDirectoryName(), PROPERTIES_FILE);
	}

	/**
	 * Reads the settings back from the properties file, where there is one.
	 */
	private static void loadProperties() {
		File f = propertiesFile();
		// With no file, each setting keeps its current value.
		if (!f.exists()) {
			return;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		SSConfiguration conf = SSConfiguration.getInstance();
		// Absent keys fall back to the current value, so a file with only some keys changes only
		// those.
		conf.setEnabled(Boolean.parseBoolean(p.getProperty("enabled", "" + conf.isEnabled())));
		String urls = p.getProperty("torrentURLs", "");
		// An empty value maps to an empty array because splitting "" would give one empty URL;
		// otherwise there is one URL per line, as saveProperties joins them.
		conf.setTorrentURLs(urls.length() == 0 ? new String[0] : urls.split("\n"));
		conf.setTorrentDownloadInterval(Integer.parseInt(p.getProperty("torrentDownloadInterval", "" + conf.getTorrentDownloadInterval())));
		conf.setTorrentDataDir(p.getProperty("torrentDataDir", conf.getTorrentDataDir()));
		conf.setPrivacyLevel(Integer.parseInt(p.getProperty("privacyLevel", "" + conf.getPrivacyLevel())));
		conf.setMaxFileSize(Integer.parseInt(p.getProperty("maxFileSize", "" + conf.getMaxFileSize())));
	}

	/**
	 * Writes the settings to the properties file in the plug-in directory.
	 */
	public static void saveProperties() {
		SSConfiguration conf = SSConfiguration.getInstance();
		Properties p = new Properties();
		p.setProperty("enabled", "" + conf.isEnabled());
		// Properties.store escapes the newlines, so loadProperties gets the same text back and
		// splits it into the same URLs.
		p.setProperty("torrentURLs", String.join("\n", conf.getTorrentURLs()));
		p.setProperty("torrentDownloadInterval", "" + conf.getTorrentDownloadInterval());
		// A null directory is written as the text "null", which TorrentManager treats like an
		// empty one.
		p.setProperty("torrentDataDir", "" + conf.getTorrentDataDir());
		p.setProperty("privacyLevel", "" + conf.getPrivacyLevel());
		p.setProperty("maxFileSize", "" + conf.getMaxFileSize());
		try (OutputStream out = new FileOutputStream(propertiesFile())) {
			p.store(out, "SwarmScreen settings");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
