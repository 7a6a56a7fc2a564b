package edu.melvatix.swarmscreen.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.melvatix.swarmscreen.TestHost;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.peers.Peer;
import org.junit.Test;

public class ConnectionProfilerTest {

	@Test
	public void ticksGiveTimeRatioAndKSPValue() throws Exception {
		TestHost host = new TestHost();
		host.files.put("/list/r.torrent", TestHost.torrent("r", 5000));
		host.page("r.torrent");
		Download user = host.addUserDownload("mine");
		// Connected before the plug-in listened: only the tick's addAllPeers finds it.
		TestHost.connect(user, "127.0.0.11", 150);
		host.start();
		Download random = host.awaitDownloads(2)[1];
		ConnectionProfiler profiler = ConnectionProfiler.getInstance();
		assertEquals(-1, profiler.getConnectionTimesRatio(), 0);
		assertEquals(-1, profiler.getConnectionDistributionSimilarity(), 0);

		TestHost.connect(random, "127.0.0.21", 300);
		profiler.perform(null);
		assertEquals(2.0, profiler.getConnectionTimesRatio(), 0.02);
		// One connection on each side is too few for the KS test.
		assertEquals(-2, profiler.getConnectionDistributionSimilarity(), 0);

		// A closed connection keeps its time: 150 + 150 user seconds.
		Peer closed = TestHost.connect(user, "127.0.0.12", 150);
		user.getPeerManager().removePeer(closed);
		profiler.perform(null);
		assertEquals(1.0, profiler.getConnectionTimesRatio(), 0.02);

		// User times all below the transient ones: 6 against 5 values, p = 2/462.
		for (int i = 0; i < 4; i++) {
			TestHost.connect(user, "127.0.0.3" + i, 10 + i);
			TestHost.connect(random, "127.0.0.4" + i, 1000 + i);
		}
		profiler.perform(null);
		double p = profiler.getConnectionDistributionSimilarity();
		assertEquals(2.0 / 462, p, 0.001);
		assertEquals(p, profiler.KSTestResult(), 0);

		// Asked before any tick, with one closed connection: too few values, not a failure.
		ConnectionProfiler fresh = new ConnectionProfiler();
		fresh.peerAdded(null, closed);
		fresh.peerRemoved(null, closed);
		assertEquals(-2, fresh.KSTestResult(), 0);
	}
}
