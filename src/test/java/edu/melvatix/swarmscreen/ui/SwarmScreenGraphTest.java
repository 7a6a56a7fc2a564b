/*
 * Checks that, with swarmscreen.demo set, the graph window builds three JFreeChart charts from
 * profiled connections, and that a reset removes them while close lets getInstance make a new
 * window. The test polls the window's component tree until three ChartPanels show up or ten
 * seconds pass, then reads the last point of named series.
 */
package edu.melvatix.swarmscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.melvatix.swarmscreen.TestHost;
import edu.melvatix.swarmscreen.connection.ConnectionProfiler;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import org.gudy.azureus2.plugins.download.Download;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

public class SwarmScreenGraphTest {

	/**
	 * Does not look inside a ChartPanel; charts are found in container order, which fixes which
	 * chart get(0) to get(2) return.
	 */
	private static void charts(Component c, List<XYSeriesCollection> found) {
		if (c instanceof ChartPanel) {
			found.add((XYSeriesCollection) ((ChartPanel) c).getChart().getXYPlot().getDataset());
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) charts(child, found);
		}
	}

	/**
	 * An unknown series name gives index -1, and getSeries then throws, failing the test.
	 */
	private static double last(XYSeriesCollection chart, String series) throws Exception {
		int i = chart.indexOf(series);
		return chart.getSeries(i).getY(chart.getSeries(i).getItemCount() - 1).doubleValue();
	}

	@Test
	public void demoTicksFeedTheThreeCharts() throws Exception {
		System.setProperty("swarmscreen.demo", "true");
		TestHost host = new TestHost();
		Download[] downloads = host.startWithUserAndRandomDownload();
		Download user = downloads[0];
		Download random = downloads[1];
		TestHost.connect(user, "127.0.0.11", 100);
		TestHost.connect(user, "127.0.0.12", 100);
		TestHost.connect(random, "127.0.0.13", 50);
		ConnectionProfiler.getInstance().perform(null);

		List<XYSeriesCollection> charts = new ArrayList<XYSeriesCollection>();
		long end = System.currentTimeMillis() + 10000;
		while (charts.size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// Cleared each round so charts from an earlier poll are not counted twice.
			charts.clear();
			charts(SwarmScreenGraph.getInstance().frame, charts);
		}
		// 0.25 is random's 50 over the user peers' 100 plus 100.
		assertEquals(0.25, last(charts.get(0), "Connection time ratio"), 0.01);
		assertEquals(1.0, last(charts.get(0), "Target"), 0);
		assertEquals(2, last(charts.get(1), "User"), 0);
		assertEquals(1, last(charts.get(1), "Random"), 0);
		assertEquals(1, last(charts.get(2), "User"), 0);
		assertEquals(1, last(charts.get(2), "Random"), 0);

		// A reset takes all three charts away; after close a new window comes.
		SwarmScreenGraph graph = SwarmScreenGraph.getInstance();
		graph.resetGraph();
		charts.clear();
		charts(graph.frame, charts);
		assertEquals(0, charts.size());
		graph.close();
		assertNotNull(SwarmScreenGraph.getInstance().frame);
	}
}
