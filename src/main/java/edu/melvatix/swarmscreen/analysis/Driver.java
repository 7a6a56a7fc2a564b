/*
 * Runs a timed experiment on the download plugin API: it clears all current downloads, adds test
 * torrents, changes the privacy level on a schedule, and samples statistics into a buffer until a
 * final event writes them to a file. One shared instance registers itself with the "Driver" timer
 * when constructed. Its first perform call picks a setup routine by tt, then registers a periodic
 * 5-second event that sends every later perform call to grabStats. The setup routines schedule
 * one-shot events that change SSConfiguration and end by calling dumpStats, which writes only what
 * the sampling has gathered so far.
 */
package edu.melvatix.swarmscreen.analysis;

import edu.melvatix.swarmscreen.Main;
import edu.melvatix.swarmscreen.SSConfiguration;
import edu.melvatix.swarmscreen.connection.ConnectionProfiler;
import edu.melvatix.swarmscreen.torrents.TorrentManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;
import org.gudy.azureus2.plugins.download.DownloadRemovalVetoException;
import org.gudy.azureus2.plugins.torrent.Torrent;
import org.gudy.azureus2.plugins.torrent.TorrentEncodingException;
import org.gudy.azureus2.plugins.torrent.TorrentException;
import org.gudy.azureus2.plugins.utils.UTTimerEvent;
import org.gudy.azureus2.plugins.utils.UTTimerEventPerformer;
import org.gudy.azureus2.plugins.utils.resourcedownloader.ResourceDownloader;
import org.gudy.azureus2.plugins.utils.resourcedownloader.ResourceDownloaderException;
import org.gudy.azureus2.plugins.utils.resourcedownloader.ResourceDownloaderFactory;

/**
 * Acts as its own timer callback, so one perform method handles both the initial setup event and
 * every periodic sampling tick.
 */
public class Driver implements UTTimerEventPerformer {
	
	/**
	 * Created by getInstance on first use; each construction also schedules a setup event on the
	 * timer.
	 */
	private static Driver self = null;
	
	/**
	 * Chooses which setup routine the first perform call runs, and also prefixes the name of the
	 * dumped file.
	 */
	enum TestType {FIXED_DOWNLOADS, CHANGE_SPF, VARIABLE_DOWNLOADS, UNTETHER};
	
	/**
	 * Holds one tab-separated line per sampling tick and is never cleared, so each dump contains
	 * every sample since startup.
	 */
	StringBuffer outputStats = new StringBuffer();
	/**
	 * Cleared by the first perform call so that later ticks only sample.
	 */
	boolean firstRun = true;
	
	TestType tt = TestType.FIXED_DOWNLOADS;
	/**
	 * Privacy level used by the fixed-downloads and untether tests.
	 */
	int fixedSPF = 100;
	/**
	 * Integer division makes the untether test switch SSConfiguration off at fixedDuration / 4
	 * minutes, which is 7 for 30.
	 */
	int fixedDuration = 30; // minutes
	/**
	 * Directory for dumped statistics; dumpStats creates it if it is absent.
	 */
	String tempDir = "C:\\projects\\swarmscreen";
	
	/**
	 * Torrents to load, in order; setupVariableDls takes entries with remove(0), so each of its
	 * three additions uses the next one.
	 */
	private ArrayList<URL> torrentURLs;
	/**
	 * Download location given to the download manager for every added torrent.
	 */
	private String dataDir = "g:\\swarmscreen\\";
	
	public Driver() {
		Main.getInstance().getTimer("Driver").addEvent(15000, this);
		torrentURLs = new ArrayList<URL>();
		try {
			torrentURLs.add(new URL("http://www.tuxdistro.com/download.php?id=1373&name=Fedora-10-i386-DVD.torrent"));
			torrentURLs.add(new URL("http://www.tuxdistro.com/download.php?id=1418&name=openSUSE-11.1-DVD-i586.iso.torrent"));
			torrentURLs.add(new URL("http://www.tuxdistro.com/download.php?id=1520&name=dreamlinux-3.5-final.4745973.TPB.torrent"));

		} catch (MalformedURLException e) {
			// A malformed URL is only printed, and the list keeps the entries added before it.
			e.printStackTrace();
		}
	}
	
	public static Driver getInstance() {
		if (self == null) {
			self = new Driver();
		}
		return self;
	}
	
	/**
	 * The file is named from the test type and the current time in milliseconds, e.g.
	 * FIXED_DOWNLOADS-<millis>, so repeated dumps get separate files; deleting first means append
	 * mode still yields only this dump.
	 */
	public void dumpStats() {
		File f = new File(tempDir);
		if (f.exists() == false) {
			f.mkdirs();
		}
		String fname = tempDir + File.separator + tt.toString() + "-" + System.currentTimeMillis();
		f = new File(fname);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileWriter fw = new FileWriter(fname, true);
			fw.write(outputStats.toString());
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void perform(UTTimerEvent event) {
		// The first event does the one-off setup and returns without sampling; later calls come
		// from the periodic event registered below.
		if (firstRun) {
			// remove anything currently loaded

			for (Download d : Main.getPluginInterface().getDownloadManager().getDownloads()) {
				try {
					d.stop();
					// The download is stopped before removal, and both flags ask for its torrent
					// and data to be deleted, so each test starts with an empty download list.
					d.remove(true, true);
				} catch (DownloadException e) {
					e.printStackTrace();
				} catch (DownloadRemovalVetoException e) {
					e.printStackTrace();
				}
			}
			firstRun = false;
			if (tt.equals(TestType.CHANGE_SPF)) {
				setupSPF();
			} else if (tt.equals(TestType.FIXED_DOWNLOADS)) {
				setupFixedDls();
			} else if (tt.equals(TestType.VARIABLE_DOWNLOADS)) {
				setupVariableDls();
			} else if (tt.equals(TestType.UNTETHER)){
				setupUntether();
			}
			// Registered only after setup, so 5-second sampling begins once the test torrents have
			// been added.
			Main.getInstance().getTimer("Driver").addPeriodicEvent(5000, this);
			return;
		}
		grabStats();
	}
	
	/**
	 * Loads the first two torrents at fixedSPF, turns SSConfiguration off after fixedDuration / 4
	 * minutes, and turns it back on in the final dump event at fixedDuration minutes, so the
	 * samples cover both states.
	 */
	private void setupUntether() {
		int i = 0;
		for (URL u : torrentURLs) {
			if (i >= 2) {
				break;
			}
			addTorrent(u);
			i++;
		}
		SSConfiguration.getInstance().setPrivacyLevel(fixedSPF);
		Main.getInstance().getTimer("Driver").addEvent(System.currentTimeMillis() + 60 * 1000L * fixedDuration, new UTTimerEventPerformer() {
			public void perform(UTTimerEvent event) {
				Driver.this.dumpStats();
				Main.getLogger().logAlert(1, "Test complete!");
				SSConfiguration.getInstance().setEnabled(true);
			}
		});
		Main.getInstance().getTimer("Driver").addEvent(System.currentTimeMillis() + 60 * 1000L * (fixedDuration / 4), new UTTimerEventPerformer() {
			public void perform(UTTimerEvent event) {
				SSConfiguration.getInstance().setEnabled(false);
			}
		});
		
	}

	/**
	 * Loads one torrent at once, adds another at 10 minutes and another at 20, and dumps at 30
	 * minutes, all at privacy level 100.
	 */
	private void setupVariableDls() {
		URL u = torrentURLs.remove(0);
		addTorrent(u);
		SSConfiguration.getInstance().setPrivacyLevel(100);
		for (final long t : new long[]{10 * 60 * 1000, 20 * 60 * 1000}) {
			Main.getInstance().getTimer("Driver").addEvent(System.currentTimeMillis() + t, new UTTimerEventPerformer() {
				public void perform(UTTimerEvent event) {
					URL u = torrentURLs.remove(0);
					addTorrent(u);
				}
			});
		}
		Main.getInstance().getTimer("Driver").addEvent(System.currentTimeMillis() + 30 * 60 * 1000, new UTTimerEventPerformer() {
			public void perform(UTTimerEvent event) {
				Driver.this.dumpStats();
				Main.getLogger().logAlert(1, "Test complete!");
			}
		});
	}

	/**
	 * Runs the first two torrents at fixedSPF and dumps at fixedDuration minutes; transient
	 * torrents are deleted one minute later, after the dump.
	 */
	private void setupFixedDls() {
		int i = 0;
		for (URL u : torrentURLs) {
			if (i >= 2) {
				break;
			}
			addTorrent(u);
			i++;
		}
		SSConfiguration.getInstance().setPrivacyLevel(fixedSPF);
		Main.getInstance().getTimer("Driver").addEvent(System.currentTimeMillis() + 60 * 1000L * fixedDuration, new UTTimerEventPerformer() {
			public void perform(UTTimerEvent event) {
				Driver.this.dumpStats();
				Main.getLogger().logAlert(1, "Test complete!");
			}
		});
		Main.getInstance().getTimer("Driver").addEvent(System.currentTimeMillis() + 60 * 1000L * (1 + fixedDuration), new UTTimerEventPerformer() {
			public void perform(UTTimerEvent event) {
				TorrentManager.getInstance().deleteTransientTorrents();
			}
		});
		
	}

	/**
	 * Starts at level 50, raises it by 10 up to 100, then lowers it by 10 down to 10, with one
	 * change every 5-minute interval.
	 */
	private void setupSPF() {
		int j = 0;
		for (URL u : torrentURLs) {
			if (j >= 2) {
				break;
			}
			addTorrent(u);
			j++;
		}
		long timeAt = System.currentTimeMillis() + 5 * 60 * 1000;
		long interval = 5 * 60 * 1000;
		// set the initial privacy level
		SSConfiguration.getInstance().setPrivacyLevel(50);
		for (int i = 60; i <= 100; i += 10) {
			// Copied into a final local so that each anonymous performer keeps its own level
			// instead of the loop variable.
			final int spf = i;
			System.out.println("Setting SPF to " + spf + " at: " + DateFormat.getDateTimeInstance().format(new Date(timeAt)));
			// Each event is set one interval after timeAt, which starts 5 minutes out: levels 60
			// to 100 fall at 10 to 30 minutes, 90 down to 10 at 35 to 75 minutes, and the dump at
			// 80 minutes.
			Main.getInstance().getTimer("Driver").addEvent(timeAt + interval, new UTTimerEventPerformer() {
				public void perform(UTTimerEvent event) {
					SSConfiguration.getInstance().setPrivacyLevel(spf);
				}
			});
			timeAt += interval;
		}
		for (int i = 90; i > 0; i -= 10) {
			final int spf = i;
			System.out.println("Setting SPF to " + spf + " at: " + DateFormat.getDateTimeInstance().format(new Date(timeAt)));
			Main.getInstance().getTimer("Driver").addEvent(timeAt + interval, new UTTimerEventPerformer() {
				public void perform(UTTimerEvent event) {
					SSConfiguration.getInstance().setPrivacyLevel(spf);
				}
			});
			timeAt += interval;
		}
		System.out.println("Will finish at: " + DateFormat.getDateTimeInstance().format(new Date(timeAt)));
		Main.getInstance().getTimer("Driver").addEvent(timeAt + interval, new UTTimerEventPerformer() {
			public void perform(UTTimerEvent event) {
				Driver.this.dumpStats();
				Main.getLogger().logAlert(1, "Test complete!");
			}
		});
	}

	private void grabStats() {
		// collect stats
		long time = System.currentTimeMillis();
		System.out.println("Grabbing stats @" + DateFormat.getDateTimeInstance().format(new Date(time)));
		double ratio = ConnectionProfiler.getInstance().getConnectionTimesRatio();
		double sim = ConnectionProfiler.getInstance().getConnectionDistributionSimilarity();
		TorrentManager.DownloadStats ds = TorrentManager.getInstance().getDownloadStats();
		int spf = SSConfiguration.getInstance().getPrivacyLevel();
		// The columns are time in ms, connection-time ratio, distribution similarity, the download
		// statistics text and the current privacy level.
		outputStats.append(time + "\t" + ratio + "\t" + sim + "\t" + ds.toString() + "\t" + spf + "\n");
	}

	/**
	 * Fetches the torrent file, blocking the calling thread for up to the timeout, then hands it
	 * to the download manager with dataDir as the save location; fetch and parse errors are only
	 * printed.
	 */
	public void addTorrent(URL u) {
		Torrent t = null;
		ResourceDownloaderFactory factory =
			Main.getPluginInterface().getUtilities().getResourceDownloaderFactory();

		ResourceDownloader rd = factory.create(u);
		ResourceDownloader rdt = factory.getTimeoutDownloader(rd,
				1000 * 60 * 2); // use 2min timeout for torrent download
		try {
			t = Main.getPluginInterface().getTorrentManager().createFromBEncodedInputStream(rdt.download());
			t.setDefaultEncoding();
		} catch (ResourceDownloaderException e) {
			e.printStackTrace();
		} catch (TorrentEncodingException e) {
			e.printStackTrace();
		} catch (TorrentException e) {
			e.printStackTrace();
		}

		try {
			Main.getPluginInterface().getDownloadManager().addDownload(t, null, new File(dataDir));
		} catch (DownloadException e) {
			e.printStackTrace();
		}
	}

}
