package edu.melvatix.swarmscreen.connection;

import edu.melvatix.swarmscreen.Main;
import edu.melvatix.swarmscreen.torrents.TorrentManager;
import edu.melvatix.swarmscreen.ui.SwarmScreenGraph;
import edu.melvatix.swarmscreen.util.KSTest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;
import org.gudy.azureus2.plugins.peers.Peer;
import org.gudy.azureus2.plugins.peers.PeerManager;
import org.gudy.azureus2.plugins.peers.PeerManagerListener;
import org.gudy.azureus2.plugins.utils.UTTimerEvent;
import org.gudy.azureus2.plugins.utils.UTTimerEventPerformer;

/**
 * A class that is used to profile connections.
 * transient torrents and user torrents are used as two different sets of connections
 * to compare.
 */
public class ConnectionProfiler implements PeerManagerListener, UTTimerEventPerformer 
{

	private final static boolean DROP_LONG_CONNECTIONS = false;
	private final static boolean DEBUG = false;
	private final static boolean DEMO = false;
	/**
	 * Single shared instance, created on first call to getInstance.
	 */
	private static ConnectionProfiler self;
	/**
	 * Values are whole seconds, summed over every closed connection from the same address.
	 */
	private HashMap<InetAddress,Integer> userConnections; //maps connection iPs to a connection time
	private HashMap<InetAddress,Integer> transientConnections; //same for transient conns.
	private HashSet<Peer> addedPeers;
	/**
	 * Open connection times are in milliseconds and divided by this directly. Closed totals are in
	 * seconds and divided by this over 1000. Either way, 40 seconds falls in bucket 2.
	 */
	private long BUCKET_WIDTH = 15000; //bucket width in milliseconds
	private int longestConnectionTime = -1;
	private HashMap<Integer,Double> userRatio; //counts of connections per connection-time bucket
	private HashMap<Integer,Double> transientRatio; //same for transient ratio
	private HashMap<InetAddress,Integer> openUserConnections; //user connections that are still open.
	private HashMap<InetAddress,Integer> openTransientConnections; //transient connections that are still open.
	private int transientConTime; //transient torrents overall connection Time
	private int userConTime; //overall connection time for user torrents.
	private double similarity;
	private double ratio;
	
	private int userConns;
	private int randomConns;
	private int userTorrents;
	private int transientTorrents;
	
	public ConnectionProfiler()
	{
		userConnections = new HashMap<InetAddress,Integer>();
		transientConnections = new HashMap<InetAddress,Integer>();
		addedPeers = new HashSet<Peer>();
		userRatio = null;
		transientRatio = null;
		openUserConnections=new HashMap<InetAddress,Integer>();
		openTransientConnections=new HashMap<InetAddress,Integer>();
		transientConTime=-1;
		userConTime=-1;
		similarity=-1;
		ratio=-1;
	}
	
	public static ConnectionProfiler getInstance()
	{
		if(self==null)
		{
			self = new ConnectionProfiler();
		}
		return self;
	}
	
	/**
	 * Starts tracking a newly added peer.
	 */
	@Override
	public void peerAdded(PeerManager manager, Peer peer)
	{
		synchronized(addedPeers)
		{
			addedPeers.add(peer);
		}
	}
	
	@Override
	public void peerRemoved(PeerManager manager, Peer peer)
	{
		synchronized(addedPeers)
		{
			// Only peers still tracked get their time recorded, so a second removal of the same
			// peer adds nothing.
			if(addedPeers.remove(peer))
				addPeerConnectionTime(peer);
		}
		
	}
	/**
	 * Can pass in any peer object. This method collects the time the peer has been connected,
	 * and adds it to the connection times. Either userConnections or transientConnections will be used.
	 * @param peer peer object to be used
	 */
	public void addPeerConnectionTime(Peer peer)
	{
		// Truncates to whole seconds, so 1999 ms counts as 1.
		int time = (int)(peer.getStats().getTimeSinceConnectionEstablished()/1000); //converting from milliseconds
		HashMap<InetAddress,Integer> cons;
		try
		{
			if(TorrentManager.getInstance().isUserDownload(peer.getManager().getDownload()))
			{
				cons = userConnections;
			}
			else
			{
				cons = transientConnections;
			}
		}
		catch(DownloadException e)
		{
			e.printStackTrace();
			// The peer's time is dropped when its download cannot be classified.
			return; //something went wrong reading the peerManager
		}
		try
		{
			InetAddress addr = InetAddress.getByName(peer.getIp());
			synchronized(cons)
			{
				// Repeat connections from one address accumulate: 30 s then 20 s gives 50.
				if(cons.get(addr)==null)
				{
					cons.put(addr, time);
				}
				else
				{
					cons.put(addr,time+cons.get(addr));
				}
				// Holds the largest accumulated total seen in either map.
				if (cons.get(addr) > longestConnectionTime)
				{
					longestConnectionTime = cons.get(addr);
				}
			}
		} 
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Counts the host's user and transient torrents, rebuilds both histograms and time totals from
	 * open peers plus closed totals, then clears the cached ratio and similarity.
	 */
	public void updateConnectionStats()
	{
		
		userConns=0;
		randomConns=0;
		userTorrents=0;
		transientTorrents=0;
		for(Download d: Main.getPluginInterface().getDownloadManager().getDownloads())
		{
			if(TorrentManager.getInstance().isUserDownload(d))
				userTorrents++;
			else
				transientTorrents++;
		}
		LinkedList<Peer> toRemove = new LinkedList<Peer>();
		userRatio = new HashMap<Integer,Double>();
		transientRatio = new HashMap<Integer,Double>();
		userConTime=0;
		transientConTime=0;
		synchronized(addedPeers)
		{
			//drop peers whose download can no longer be read
			for(Peer p:addedPeers)
			{
				try{p.getManager().getDownload();}
				catch(Exception e)
				{
					toRemove.add(p);
				}
			}
			addedPeers.removeAll(toRemove);
			toRemove.clear();
			for(Peer p: toRemove)
			{
				p.getManager().removePeer(p);
			}
			
			openUserConnections = new HashMap<InetAddress,Integer>();
			openTransientConnections = new HashMap<InetAddress,Integer>();
			for(Peer p : addedPeers)
			{
				try
				{
					HashMap<Integer,Double> ratio;
					HashMap<InetAddress,Integer> openConns;
					if(TorrentManager.getInstance().isUserDownload(p.getManager().getDownload()))
					{
						ratio = userRatio;
						openConns = openUserConnections;
						userConns++;
					}
					else
					{
						ratio = transientRatio;
						openConns = openTransientConnections;
						randomConns++;
					}
					boolean user = ratio == userRatio; //whether its user or transient torrent
					long connTime = p.getStats().getTimeSinceConnectionEstablished();
					// Zero-time peers stay in the connection counts but are left out of the
					// histogram, open map and totals.
					if(connTime == 0) //something went wrong with timing, unusable
						continue;
					try
					{
						// Stored in seconds and keyed by address, so a later peer at the same
						// address overwrites an earlier one.
						openConns.put(InetAddress.getByName(p.getIp()),(int)connTime/1000); //used for the KS Test together with closed connections
					}
					catch(UnknownHostException e)
					{
						e.printStackTrace();
					}
					// 40000 ms / 15000 = bucket 2.
					int bucket = (int)(connTime/BUCKET_WIDTH);
					
					if (ratio.get(bucket)==null) //first value in this bucket
					{
						ratio.put(bucket, 1.0);
					}
					else
					{
						ratio.put(bucket,ratio.get(bucket)+1);
					}
					if(user)
					{
						userConTime+=connTime/1000;
					}
					else
					{
						transientConTime+=connTime/1000; //miliconds ->seconds
					}
				}
				catch (DownloadException e)
				{
					e.printStackTrace();
				}
				
			}
		}
		
		// Closed connections go into the same histograms as open ones, so each bucket counts both.
		for(HashMap<InetAddress,Integer> cons: new HashMap[]{userConnections,transientConnections})
				{
			synchronized(cons)
			{
				boolean user = (cons==userConnections);
				HashMap<Integer,Double> ratios = user?userRatio:transientRatio;
				for(Map.Entry<InetAddress,Integer> ent:cons.entrySet())
				{
					if(ent.getValue()==0)
						continue;
					// Totals are already in seconds, so the width is scaled to 15.0: 40 / 15.0
					// truncates to 2.
					int bucket = (int)(ent.getValue()/(BUCKET_WIDTH/1000.0));
					if (ratios.get(bucket)==null) //first value in this bucket
					{
						ratios.put(bucket, 1.0);
					}
					else
					{
						ratios.put(bucket,ratios.get(bucket)+1);
					}
					if(user)
					{
						userConTime+=ent.getValue();
					}
					else
					{
						transientConTime+=ent.getValue();
					}
				}
			}
		}
		ratio=-1;
		similarity=-1;
			
	}
	
	/*
	 * Adds the peers of every download's peer manager to the tracked peers.
	 */
	private void addAllPeers()
	{
		for(Download d: Main.getPluginInterface().getDownloadManager().getDownloads())
		{
			PeerManager peerManager = d.getPeerManager();
			// Downloads without a peer manager are skipped.
			if(peerManager!=null)
			{
				synchronized(addedPeers)
				{
					for(Peer p:d.getPeerManager().getPeers())
					{
						addedPeers.add(p);
					}
				}
			}
		}
	}
	
	/*
	 * The KS p-value of the two connection-time distributions (see KSTestResult), cached until the
	 * next updateConnectionStats. Returns -1 before the first update.
	 */
	public double getConnectionDistributionSimilarity()
	{
		if(similarity==-1 && userRatio!=null)
			similarity = KSTestResult();
		return similarity;
	}
	
	/**
	 * Computed once per update and cached until updateConnectionStats resets it. 300 transient and
	 * 150 user seconds give 2.0.
	 */
	public double getConnectionTimesRatio()
	{
		if(ratio<0)
		{
			// Returns -1 until both sides have a positive total.
			if(userConTime<=0||transientConTime<=0) //no data to report yet!~
				return -1;
			ratio = (double)transientConTime/userConTime;
			return ratio;
		}
		else
		{
			return ratio;
		}
	}
	
	/**
	 * Does a KS Test on connection times, so we know how similar the distributions are.
	 * Returns -2 if either side has fewer than 3 connections.
	 */
	public double KSTestResult()
	{
		//we gotta merge closed and open connections of these guys here.
		ArrayList<Double> userCons = new ArrayList<Double>();
		ArrayList<Double> transCons = new ArrayList<Double>();
		// The open maps are rebuilt holding addedPeers, and each closed map is written holding
		// itself.
		synchronized(addedPeers)
		{
			synchronized(userConnections)
			{
				// An address with 50 closed and 20 open seconds contributes one value, 70.
				for(Map.Entry<InetAddress,Integer> ent:userConnections.entrySet())
				{
					double time = ent.getValue();
					if (openUserConnections.containsKey(ent.getKey()))
					{
						time+=openUserConnections.get(ent.getKey());
					}
					if(time>0)
						userCons.add(time);
				}
				// Adds addresses that only have an open connection.
				for (Map.Entry<InetAddress,Integer> ent:openUserConnections.entrySet())
				{
					if(!userConnections.containsKey(ent.getKey())&&ent.getValue()>0)
						userCons.add((double)ent.getValue());
				}
			}
			synchronized(transientConnections)
			{
				for(Map.Entry<InetAddress,Integer> ent:transientConnections.entrySet())
				{
					double time = ent.getValue();
					if (openTransientConnections.containsKey(ent.getKey()))
					{
						time+=openTransientConnections.get(ent.getKey());
					}
					if(time>0)
						transCons.add(time);
				}
				for (Map.Entry<InetAddress,Integer> ent:openTransientConnections.entrySet())
				{
					if(!transientConnections.containsKey(ent.getKey())&&ent.getValue()>0)
						transCons.add((double)ent.getValue());
				}
			}
		}
		double p=-2; //returned when there is not enough data
		if(userCons.size()<3 || transCons.size()<3)
			return p;
		Collections.sort(userCons);
		Collections.sort(transCons);
		//equalize lists by removing evenly distributed items from the bigger array.
		if(transCons.size()>userCons.size())
		{
			// With 9 transient and 3 user times, factor is 2 and f2 is 3. This keeps every third
			// sorted value, 3 in all. Only the transient list is thinned; a larger user list is
			// passed on as it is.
			double factor = ((double)transCons.size())/userCons.size()-1.0;
			double f2 = 1+factor;
			double current = 0; 
			for(int i=0;i<transCons.size();i++)
			{
				current+=factor;
				if(current>=f2)
				{
					transCons.remove(i);
					i--; //stay on the index of the removed item
					current-=f2;
				}
			}
		}
		double[] uCons = new double[userCons.size()];
		double[] tCons = new double[transCons.size()];
		for(int i=0;i<userCons.size();i++)
		{
			uCons[i]=userCons.get(i);
		}
		for(int i=0;i<transCons.size();i++)
		{
			tCons[i]=transCons.get(i);
		}	
		p = KSTest.KolmogorovTest(uCons.length, uCons, tCons.length, tCons, "");
		return p;
		
	}
	
	/**
	 * Timer callback that refreshes the statistics on each tick, and feeds the live graph when
	 * DEMO or the system property swarmscreen.demo is true.
	 */
	@Override
	public void perform(UTTimerEvent event) 
	{
		addAllPeers();
		updateConnectionStats();
		if(DEMO || Boolean.getBoolean("swarmscreen.demo"))
		{
			long now = System.currentTimeMillis();
			SwarmScreenGraph graph = SwarmScreenGraph.getInstance();
			graph.addConnectionTimeRatio(now, getConnectionTimesRatio());
			graph.addConnectionCount("User", now, userConns);
			graph.addConnectionCount("Random", now, randomConns);
			graph.addActiveTorrentCount(now, transientTorrents, userTorrents);
		}
	}
	
}
