package edu.melvatix.swarmscreen.torrents;

import edu.melvatix.swarmscreen.Main;
import edu.melvatix.swarmscreen.SSConfiguration;
import edu.melvatix.swarmscreen.util.HashSetCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.gudy.azureus2.plugins.utils.LocaleUtilities;
import org.gudy.azureus2.plugins.utils.UTTimerEvent;
import org.gudy.azureus2.plugins.utils.UTTimerEventPerformer;

public class TorrentFetcher implements UTTimerEventPerformer {

    private static final boolean TESTING = true;

    private static  TorrentFetcher self;

    HashSetCache<URL> torrents = new HashSetCache<URL>(300);
    private String testingURL = "http://linuxtracker.org/index.php?page=torrents&active=1"
	+ "&tracker=0&order=finished&by=DESC";

    // Fields
    ArrayList<URL> torrentLocations = new ArrayList<URL>();
    private long maxDownloadTime = 30000;

    /**
     * singleton accessor method.
     * 
     * @return instance of this class.
     */
    public static TorrentFetcher getInstance() {
	if (self == null) {
	    self = new TorrentFetcher();
	    // Point the SSL trust store at the JRE's default cacerts file.
	    String filename = System.getProperty("java.home")
		    + "/lib/security/cacerts".replace('/', File.separatorChar);
	    System.setProperty("javax.net.ssl.trustStore", filename);
	}
	return self;
    }

    /**
     * This function is a timer event that is called in order to repopulate the set of torrents
     * from which we choose each watch.  The next timer event is also queued by this function.
     */
    public void perform(final UTTimerEvent event) {

	// Reset the torrent array list.
	String[] urlStrings = SSConfiguration.getInstance().getTorrentURLs();
	// An empty configured list keeps the previous locations.
	if (urlStrings.length > 0) {
	    // Replace the current set of locations.
	    synchronized (torrentLocations) {
		torrentLocations.clear();
		for (String current: urlStrings) {
		    try {
			torrentLocations.add(new URL(current));
		    } catch (MalformedURLException e) {
			e.printStackTrace();
		    }
		}
	    }
	}
	int rate = SSConfiguration.getInstance().getTorrentDownloadInterval();

	// The next run is queued before fetching, so a slow fetch does not push back the schedule.
	if (!Main.isShuttingDown()) {

	    // queue up next torrent event.
	    Main.getInstance().getTimer("TorrentFetcher").addEvent(
		    System.currentTimeMillis()
	    // We schedule the next one at a random time between one and
	    // two intervals from now.
		    + (long) (1000 * (1 + Math.random()) * rate), this);

	}

	// Either populate with hard coded url, or fetch torrents from each stored location.
	if (torrentLocations.size() == 0) {
	    // With no locations, the fallback URL is only stored here. It is fetched on the next run.
	    try {
		synchronized (torrentLocations) {
		    torrentLocations.add(new URL(testingURL));
		}
	    } catch (MalformedURLException e) 
	    {
		e.printStackTrace();
	    }
	} else {
	    // The lock is held through all the network reads, so setURLs waits until every location
	    // has been fetched.
	    synchronized (torrentLocations) {
		for (URL location : torrentLocations) {
		    List<URL> tList = getTorrents(location);
		    torrents.addAll(tList);
		}
	    }
	}

	// Loads torrents into the transient torrent directory.
	TorrentManager.getInstance().loadTransientTorrents();
    }

    /**
     * getter function for the torrent hashSet.
     * 
     * @return HashSet of torrent URLs.
     */
    public Set<URL> getRandomTorrents() {
	// This returns the live cache, which keeps growing on later runs.
	return torrents;
    }

    /**
     * Dereference link, fetch the HTML/XML and scan for torrents.
     */
    private List<URL> getTorrents(URL url) {
	LinkedList<URL> toReturn = new LinkedList<URL>();
	try {
	    String data = getResponse(url);
	    // Find the text between all <>
	    data = data.replace("<", "\n");
	    data = data.replace(">", "\n");

	    // Split the data into its component lines
	    String[] elements = data.split("\n");
	    // Now look for all lines that contain "a href="
	    // and ".torrent"
	    for (String line : elements) {
		int start = line.indexOf("a href=\"");
		int end = line.indexOf(".torrent\"");
		if (start >= 0 && end >= 0) {
		    // "a href=\"" and ".torrent" are both 8 characters, so this keeps the text from just
		    // after the opening quote to just before the closing one. For `a href="x.torrent"`,
		    // start is 0 and end is 9, giving substring(8, 17) = "x.torrent".
		    String torrentURL = line.substring(start + 8, end + 8);

		    // URL might either be absolute, or relative.  We only want
		    // Absolute URLs in our list
		    if (!torrentURL.contains("http")) {
			String base = url.toString();
			base = URLDecoder.decode(base,"ISO-8859-1");
			if (torrentURL.startsWith("/")) {
			    // A root-relative link is taken from the site root.
			    base = url.getProtocol() + "://" + url.getAuthority();
			} else if (base.contains("/")) {
			    base = base.substring(0, base.lastIndexOf("/"));
			}
			torrentURL = base + (torrentURL.startsWith("/") ? "" : "/")
				+ torrentURL;
		    }
		    try {
			toReturn.add(new URL(torrentURL));
		    } catch (MalformedURLException e) {
			e.printStackTrace();
		    }
		}
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
	
	// Warn user if no torrents found.
	if (toReturn.size() == 0) {
	    LocaleUtilities loc = Main.getPluginInterface().getUtilities().getLocaleUtilities();
	     Main.getLogger().logAlert(2, 
		     loc.getLocalisedMessageText("ss.cantFind") + url +
		     "\n" +loc.getLocalisedMessageText("ss.wontWork"));
	}
	
	return toReturn;
    }

    /**
     * Method to grab the contents of a web site.
     * @throws IOException.
     */
    private String getResponse(URL url) throws IOException {
	long startTime = System.currentTimeMillis();
	URLConnection urlConn = null;
	InputStream is = null;

	try {
	    urlConn = url.openConnection(); // Will never return null: will throw
	    // exception or return connection

	} catch (java.io.IOException ioe) {
	    ioe.printStackTrace();
	    throw ioe;
	}

	try {
	    urlConn.setDoInput(true);
	    urlConn.setDoOutput(false);
	    urlConn.setUseCaches(false);
	    urlConn.setRequestProperty("Content-Type",
		    "application/x-www-form-urlencoded");
	    
	    // Ask for a gzip-compressed response.
	    urlConn.setRequestProperty("accept-encoding", "gzip");

	    // Milliseconds before the connection attempt, or a read that gets no data, times out.
	    urlConn.setConnectTimeout(5000);
	    urlConn.setReadTimeout(5000);

	    urlConn.connect();


	    //was the response compressed with gzip?
	    boolean useGzip = false;
	    {
		// This matches "gzip" in any header's values, not only in Content-Encoding.
		Map<String, List<String>> headerFields = urlConn.getHeaderFields();
		for (Map.Entry<String, List<String>> ent :  headerFields.entrySet()) {
                    for (String s: ent.getValue()) {
                	if (s.equals("gzip")) {
                	    useGzip = true;
                	    break;
                	}
                	if (useGzip)
                	    break;
                    }
		}
	    }
	    // Get a stream to read the response into a buffer.
	    is = urlConn.getInputStream();
	    if (useGzip)
		is = new GZIPInputStream(is);

	    StringBuffer sb = new StringBuffer();

	    byte[] b = new byte[1];
	    boolean eof = false;
	    // The time limit counts from the start of getResponse, so connecting uses part of it. When
	    // it runs out, whatever was read so far is returned without an error.
	    while (!eof
	    && (System.currentTimeMillis() - startTime <= maxDownloadTime)) {

		int c = is.read(b);
		if (c < 0) {
		    // end of file
		    break;
		}
		// Each byte becomes one char, with no charset decoding.
		sb.append((char) b[0]);
	    }
	    is.close();
	    return sb.toString();

	}
	// Clean up
	finally {
	    if (is != null) {
		try {
		    is.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    public static void main(String[] args) {
	getInstance();
	try {
	    URL url = new URL(
		    "https://isohunt.com/latest.php?mode=bt");
	    self.torrentLocations.add(url);
	    self.getTorrents(url);
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Malformed entries are skipped. The next perform replaces this list if the configuration has
     * URLs.
     */
    public void setURLs(ArrayList<String> torrentURL) {
	synchronized (torrentLocations) {
	    torrentLocations.clear();
	    for (String current: torrentURL) {
		try {
		    torrentLocations.add(new URL(current));
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		}
	    }
	}

    }
}
