package edu.melvatix.swarmscreen;

/**
 * The SwarmScreen settings. Main loads them from and saves them to swarmscreen.properties in the
 * plug-in directory.
 */
public class SSConfiguration {

	private static SSConfiguration self;

	private boolean enabled = true;
	private String[] torrentURLs = new String[0];
	private int torrentDownloadInterval = 600; // seconds
	private String torrentDataDir = "";
	private int privacyLevel = 100;
	private int maxFileSize = 1024; // MB

	public static synchronized SSConfiguration getInstance() {
		if (self == null) {
			self = new SSConfiguration();
		}
		return self;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String[] getTorrentURLs() {
		return torrentURLs;
	}

	public void setTorrentURLs(String[] torrentURLs) {
		this.torrentURLs = torrentURLs;
	}

	/**
	 * Seconds between fetches of the torrent pages; set only in the properties file.
	 */
	public int getTorrentDownloadInterval() {
		return torrentDownloadInterval;
	}

	void setTorrentDownloadInterval(int seconds) {
		this.torrentDownloadInterval = seconds;
	}

	public String getTorrentDataDir() {
		return torrentDataDir;
	}

	public void setTorrentDataDir(String torrentDataDir) {
		this.torrentDataDir = torrentDataDir;
	}

	/**
	 * Transient downloads per 100 user downloads.
	 */
	public int getPrivacyLevel() {
		return privacyLevel;
	}

	public void setPrivacyLevel(int privacyLevel) {
		this.privacyLevel = privacyLevel;
	}

	/**
	 * In MB.
	 */
	public int getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}
}
