/*
 * Checks that the stats rows the experiment driver dumps have the eleven tab-separated columns
 * GenerateGraphs reads.
 */
package edu.melvatix.swarmscreen.analysis;

import static org.junit.Assert.assertEquals;

import edu.melvatix.swarmscreen.TestHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class DriverTest {

	@Test
	public void statsRowsHaveTheColumnsGenerateGraphsReads() throws Exception {
		TestHost host = new TestHost();
		host.start();
		Driver driver = Driver.getInstance();
		// Redirected into the fresh host directory so the dump is the only file there.
		driver.tempDir = new File(host.dir, "runs").getPath();
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the driver's first run to finish.
		while (driver.firstRun && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Set up after the driver cleared the downloads: one user download with one peer.
		TestHost.connect(host.addUserDownload("mine"), "127.0.0.11", 60);
		driver.perform(null);
		driver.perform(null);
		driver.dumpStats();

		File[] dumps = new File(driver.tempDir).listFiles();
		assertEquals(1, dumps.length);
		assertEquals(true, dumps[0].getName().startsWith("FIXED_DOWNLOADS-"));
		List<String> rows = Files.readAllLines(dumps[0].toPath());
		// One row for each of the two perform calls.
		assertEquals(2, rows.size());
		for (String row : rows) {
			// Columns are the time, two decimals, then the seven DownloadStats values of one user
			// download whose one peer sends 100 and receives 10 bytes/s, with no transient
			// downloads.
			String[] cols = row.split("\t");
			assertEquals(11, cols.length);
			Long.parseLong(cols[0]);
			Double.parseDouble(cols[1]);
			Double.parseDouble(cols[2]);
			// user and transient downloads, their download and upload rates, connected peers
			assertEquals("1 0 100 0 10 0 1", String.join(" ", List.of(cols).subList(3, 10)));
			assertEquals(100, Integer.parseInt(cols[10]));
		}
	}
}
