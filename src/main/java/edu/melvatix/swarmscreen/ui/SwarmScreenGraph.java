/*
 * Shows a singleton Swing window with three tabbed JFreeChart line charts (connection ratio,
 * connection counts, active torrents) and a text pane of race results. Producer threads call the
 * add methods, which append time/value pairs to per-series lists in concurrent maps and push
 * values into rolling max histories; each list is guarded by synchronizing on the list itself. A
 * one-second timer calls perform, which drains those lists into XYSeries, creates each chart the
 * first time it receives points, rescales the axes and repaints. startTime is shared, so every
 * chart measures x in seconds from the first point accepted after construction or resetGraph.
 */
package edu.melvatix.swarmscreen.ui;

import edu.melvatix.swarmscreen.Main;
import edu.melvatix.swarmscreen.util.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.gudy.azureus2.plugins.utils.UTTimer;
import org.gudy.azureus2.plugins.utils.UTTimerEvent;
import org.gudy.azureus2.plugins.utils.UTTimerEventPerformer;
import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class SwarmScreenGraph implements UTTimerEventPerformer {
	/**
	 * Width in seconds of the visible x window once a chart's data passes it; older points scroll
	 * off the left.
	 */
	private static final double MAX_RANGE = 200.0;
	private static final double MAX_Y = -1;
	/**
	 * Size cap on connRatioMax; the connection and torrent histories keep twice this many, 80.
	 */
	private static final int MAX_HISTORY = 40;

	/**
	 * Shared instance handed out by getInstance and cleared by close.
	 */
	private static SwarmScreenGraph self;

	JFrame frame;
	private JPanel contentPane;
	private JTabbedPane tabbedPane;
	private HashMap<String,XYSeries> connRatioSeries;
	private HashMap<String,XYSeries> numConnsSeries;
	/**
	 * Pending points per series key, filled by the add methods and drained by perform; each list
	 * is locked on itself for every read or write.
	 */
	private ConcurrentHashMap<String,LinkedList<Pair<Long,Double>>> connRatioDataPoints;
	private ConcurrentHashMap<String,LinkedList<Pair<Long,Double>>> numConnsDataPoints;
	private ConcurrentHashMap<String,LinkedList<Pair<Long,Double>>> numTorrentsDataPoints;
	private HashMap<String,Long> lastDlTimes;
	private HashMap<String,Long> lastUlTimes;
	/**
	 * Epoch millisecond time that maps to x = 0 on all charts; -1 means no point has been accepted
	 * yet.
	 */
	private long startTime=-1;
	JFreeChart numConnsChart;
	JFreeChart connRatioChart;
	XYSeriesCollection connRatioDataset;
	XYSeriesCollection numConnsDataset;
	private JPanel graphConnRatioTab;
	/**
	 * Cache of reverse lookups keyed by series key; a failed lookup stores the key itself, so it
	 * is not tried again.
	 */
	private HashMap<String,String> ipToNames;
	private JPanel graphNumConnsTab;
	private JTable nearbyPeersTable;
	private DefaultTableModel nearbyPeersModel;
	private boolean ulFixedRange;
	private boolean dlFixedRange;
	LinkedList<Double> numConnsMax = new LinkedList<Double>();
	LinkedList<Double> numTorrentsMax = new LinkedList<Double>();
	
	/**
	 * Last 40 positive connection time ratios; zero and negative values are never added.
	 */
	LinkedList<Double> connRatioMax = new LinkedList<Double>();
	/**
	 * Race result lines queued by addRaceResult until the next perform appends them to textPane.
	 */
	LinkedList<String> raceText = new LinkedList<String>();
	JTextPane textPane;
	/**
	 * Cleared by close; the next timer tick then cancels itself.
	 */
	private boolean active=true;
	private XYSeriesCollection numTorrentsDataset;
	private HashMap<String, XYSeries> numTorrentsSeries;
	private JFreeChart numTorrentsChart;
	private JPanel graphNumTorrentsTab;
	
	/**
	 * The constructor blocks until the window exists, so it must not run on the event dispatch
	 * thread: the queued createAndShowGUI could never run there and the wait below would never
	 * end.
	 */
	public SwarmScreenGraph() {
		super();
		connRatioDataPoints = new ConcurrentHashMap<String,LinkedList<Pair<Long,Double>>>();
		numConnsDataPoints = new ConcurrentHashMap<String,LinkedList<Pair<Long,Double>>>();
		numTorrentsDataPoints = new ConcurrentHashMap<String,LinkedList<Pair<Long,Double>>>();
		lastDlTimes = new HashMap<String,Long>();
		lastUlTimes = new HashMap<String,Long>();
		connRatioSeries = new HashMap<String,XYSeries>();
		numConnsSeries = new HashMap<String,XYSeries>();
		numTorrentsSeries = new HashMap<String,XYSeries>();
		ipToNames = new HashMap<String,String>();

		// Construct GUI component in event handler thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});

		// Waits for createAndShowGUI to set frame and call notifyAll; an interrupt is ignored and
		// the loop waits again, so the wait ends only once frame is set.
		synchronized(this){
			while (frame==null){
				try {
					wait();
				} catch (InterruptedException e) {}
			}
		}

		frame.invalidate();
		UTTimer timer=Main.getInstance().getTimer("VisualizerUpdater");
		// From here on perform runs every 1000 ms until close makes it cancel the event.
		timer.addPeriodicEvent(1000, this);
	}


	/**
	 * Charts and datasets are dropped, so perform rebuilds each chart once new points arrive, and
	 * with startTime back at -1 the next accepted point becomes the new x origin.
	 */
	public void resetGraph(){
		connRatioSeries.clear();
		numConnsSeries.clear();
		numTorrentsSeries.clear();
		connRatioDataset=null;
		numConnsDataset=null;
		numTorrentsDataset=null;
		graphConnRatioTab.removeAll();
		graphNumConnsTab.removeAll();
		graphNumTorrentsTab.removeAll();
		numConnsChart=null;
		connRatioChart=null;
		numTorrentsChart=null;
		dlFixedRange=false;
		ulFixedRange=false;
		startTime=-1;
		connRatioDataPoints.clear();
		numConnsDataPoints.clear();
		numTorrentsDataPoints.clear();
		lastDlTimes.clear();
		lastUlTimes.clear();
		
		textPane.setText("");


		connRatioMax.clear();
		numConnsMax.clear();
		numTorrentsMax.clear();
	}

	public void addUlDataPoint(String ipAddress,long currentTime,double bytesSent){
		// putIfAbsent keeps only one list if two threads add the same key at once, and the
		// following get returns that winning list.
		if (numConnsDataPoints.get(ipAddress)==null){
			numConnsDataPoints.putIfAbsent(ipAddress, new LinkedList<Pair<Long, Double>>());
		}

		synchronized (numConnsDataPoints.get(ipAddress)) {
			numConnsDataPoints.get(ipAddress).add(new Pair<Long,Double>(currentTime, bytesSent));
		}
	}

	/**
	 * Runs on the event dispatch thread; it is synchronized on this so notifyAll can wake the
	 * waiting constructor.
	 */
	private synchronized void createAndShowGUI() {
		if (frame!=null){
			frame.setVisible(true);
		}

		JFrame frame=new JFrame("SwarmScreen Graph");
		Toolkit.getDefaultToolkit().getScreenSize();
		frame.setSize(600,400);

		// Create and set up the content pane.

		contentPane= new JPanel();
		contentPane.setOpaque(true); //content panes must be opaque  
		addElementsToContentPane();

		frame.setContentPane(contentPane);

		// Display the window.
		frame.pack();
		frame.setVisible(true);
		// The field is set only after the window is packed and shown, so the constructor resumes
		// with a visible frame.
		this.frame=frame;

		notifyAll();
	}

	/**
	 * The three tabs start as empty panels; perform adds a ChartPanel to each the first time its
	 * chart gets data. Mnemonics 1, 2 and 3 select tab indices 0, 1 and 2 in the order added.
	 */
	private void addElementsToContentPane() {
		tabbedPane=new JTabbedPane();
		tabbedPane.setSize(600,400);
		// This preferred size holds the window at 600 by 400 until the first chart arrives and
		// perform clears it.
		tabbedPane.setPreferredSize(new Dimension(600, 400));

		graphConnRatioTab=new JPanel();
		tabbedPane.addTab("Connection ratio", null, graphConnRatioTab, "Shows current connection ratios");
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);

		graphNumConnsTab=new JPanel();
		tabbedPane.addTab("Connections", null, graphNumConnsTab, "Shows number of connections");
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);
		
		graphNumTorrentsTab=new JPanel();
		tabbedPane.addTab("Torrents", null, graphNumTorrentsTab, "Shows number of active torrents");
		tabbedPane.setMnemonicAt(2, KeyEvent.VK_3);
		contentPane.add(tabbedPane);
		textPane=new JTextPane();
		contentPane.add(textPane);
	}


	/**
	 * Fills the given panel with a six-column table inside a scroll pane, its rows held in
	 * nearbyPeersModel.
	 */
	private void addContentToInfoTab(JPanel ssInfotab) {

		nearbyPeersModel = new DefaultTableModel(); 
		String[] columnNames = {"IP","Closeness","Names","Download", "DL Impr", "UL Improvement"};
		nearbyPeersTable = new JTable(nearbyPeersModel);
		nearbyPeersTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		nearbyPeersModel.setColumnIdentifiers(columnNames);
		JScrollPane scrollPane = new JScrollPane(nearbyPeersTable);

		ssInfotab.add(scrollPane);
	}


	/**
	 * Only series 0 and 1 get the thick 4-pixel stroke; colours come from getSupplier in series
	 * order.
	 */
	private JFreeChart createChart(XYDataset dataset,String title,String axis) {
		JFreeChart chart = ChartFactory.createXYLineChart(title, // chart title
				"Time",                      // x axis label (seconds)
				axis,                      // y axis label
				dataset,                  // data
				PlotOrientation.VERTICAL,
				true,                     // include legend
				true,                     // tooltips
				false                     // urls
		);
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(new Color(220, 220, 220));
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setSeriesStroke(0, new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		renderer.setSeriesStroke(1, new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		plot.setRenderer(renderer);
		plot.setDrawingSupplier(getSupplier());
		return chart;
	}

	/**
	 * Runs on the timer thread each second; for each chart in turn it drains pending points,
	 * builds the chart on first data and rescales its axes, then repaints all charts and flushes
	 * queued race text.
	 */
	@Override
	public void perform(UTTimerEvent event) {
		// After close, the timer event is cancelled so perform stops being called.
		if (!active){
			event.cancel();
			return;
		}


		//----------------
		//-- check names
		//----------------
		checkForNames();

		//----------------
		//-- update graph 
		//----------------

		//Connection ratio chart

		if (this.connRatioDataset==null){
			// Recreated here after resetGraph nulls it.
			connRatioDataset=new XYSeriesCollection();
		}

		int numAdded=processDataPointsRatio(connRatioDataPoints, connRatioSeries, connRatioDataset);


		// The chart is built only once points exist, so an empty tab stays blank.
		if (connRatioChart==null && numAdded>0){
			connRatioChart=createChart(connRatioDataset, "SwarmScreen Connection Ratios","Ratio (random:user)");
			final ChartPanel chartPanel = new ChartPanel(connRatioChart);

			// The panel is added and the window packed on the event dispatch thread, as Swing
			// requires.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Clearing the preferred size lets pack fit the window to the chart panel
					// instead of the fixed 600 by 400.
					tabbedPane.setPreferredSize(null);

					graphConnRatioTab.add(chartPanel);

					frame.pack();
				}
			});
		}

		if (connRatioChart!=null){
			XYPlot plot = connRatioChart.getXYPlot();
			if (plot!=null && connRatioMax.size()>0){
				double max, min;
				synchronized (connRatioMax) {
					max=Collections.max(this.connRatioMax);
					min=Collections.min(this.connRatioMax);
				}
				// Caps the top at 10 so one spike cannot flatten the rest; the range then ends at
				// 11.
				if (max>10){
					max=10;
				}
				plot.getRangeAxis().setFixedAutoRange(max);
				// Example: ratios 1.2 to 1.5 give max 1.5 and min above 1, so min becomes 0.9 and
				// the range is 0.81 to 1.65; a max of 3 is more than 1 away from 1, so min becomes
				// 0 and the range is 0 to 3.3; ratios 0.5 to 1.5 keep min 0.5 for 0.45 to 1.65.
				if (Math.abs(max-1.0) > 1.0){
					min=0.0;
				} else if (max<2 && min>1){
					min=0.9;
				}
				plot.getRangeAxis().setRange(new Range(min*0.9, max*1.1));
				// Once data passes 200 seconds, the x axis shows only the latest 200.
				if (plot.getDomainAxis().getRange().getUpperBound()>MAX_RANGE){
					plot.getDomainAxis().setFixedAutoRange(MAX_RANGE);
				}
			}
		}

		//Connections chart
		if (this.numConnsDataset==null){
			numConnsDataset=new XYSeriesCollection();
		}

		numAdded=processDataPointsRatio(numConnsDataPoints, numConnsSeries, numConnsDataset);


		if (numConnsChart==null && numAdded>0){
			numConnsChart=createChart(numConnsDataset, "Connections","Connections");
			final ChartPanel chartPanel = new ChartPanel(numConnsChart);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tabbedPane.setPreferredSize(null);

					graphNumConnsTab.add(chartPanel);

					frame.pack();
				}
			});
		}

		if (numConnsChart!=null){
			XYPlot plot = numConnsChart.getXYPlot();
			// ulFixedRange makes this switch happen once for this chart, whereas the other two
			// charts reapply it every tick.
			if (plot!=null && !ulFixedRange && plot.getDomainAxis().getRange().getUpperBound()>MAX_RANGE){
				ulFixedRange=true;
				plot.getDomainAxis().setFixedAutoRange(MAX_RANGE);
			}
			if (plot!=null && numConnsMax.size()>0){
				double max;
				synchronized (numConnsMax) {
					max=Math.max(1, Collections.max(this.numConnsMax));
				}
				// numConnsMax holds the last 80 counts across all connection types, so every line
				// shares one y scale starting at 0. It reaches at least 1, since all-zero counts
				// would give an empty range, which JFreeChart refuses.
				plot.getRangeAxis().setFixedAutoRange(max);
				plot.getRangeAxis().setRange(new Range(0, max*1.1));

			}
		}

		
		
		//Torrents chart
		if (this.numTorrentsDataset==null){
			numTorrentsDataset=new XYSeriesCollection();
		}

		numAdded=processDataPointsRatio(numTorrentsDataPoints, numTorrentsSeries, numTorrentsDataset);


		if (numTorrentsChart==null && numAdded>0){
			numTorrentsChart=createChart(numTorrentsDataset, "Torrents", "Active Torrents");
			final ChartPanel chartPanel = new ChartPanel(numTorrentsChart);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tabbedPane.setPreferredSize(null);

					graphNumTorrentsTab.add(chartPanel);

					frame.pack();
				}
			});
		}

		if (numTorrentsChart!=null){
			XYPlot plot = numTorrentsChart.getXYPlot();
			if (plot!=null && plot.getDomainAxis().getRange().getUpperBound()>MAX_RANGE){
				plot.getDomainAxis().setFixedAutoRange(MAX_RANGE);
			}
			if (plot!=null && numTorrentsMax.size()>0){
				double max;
				synchronized (numTorrentsMax) {
					// Each addActiveTorrentCount call pushes two values, so the 80 entries cover
					// its last 40 calls, Random and User together.
					max=Math.max(1, Collections.max(this.numTorrentsMax));
				}
				plot.getRangeAxis().setFixedAutoRange(max);
				plot.getRangeAxis().setRange(new Range(0, max*1.1));

			}
		}

		// Series were filled with notification turned off, so each chart is told once here to
		// redraw.
		if (connRatioChart!=null){
			connRatioChart.fireChartChanged();
		}
		if (numConnsChart!=null){
			numConnsChart.fireChartChanged();
		}
		if (numTorrentsChart!=null){
			numTorrentsChart.fireChartChanged();
		}
		
		// Copies the queue under its lock so the text pane is updated without holding it.
		LinkedList<String> temp=new LinkedList<String>();
		synchronized(raceText){
			temp.addAll(raceText);
		}
		for (String s:temp){
			textPane.setText(textPane.getText()+"\n"+s);
		}
		synchronized(raceText){
			// Removes only as many entries from the front as were copied, so lines added by
			// addRaceResult during the loop stay queued for the next tick.
			raceText.subList(0, temp.size()).clear();
		}
	}




	/**
	 * Plots a moving average: for each key with more than windowSize pending points, a window
	 * slides over a snapshot; x is the mean window time in seconds since startTime and y is the
	 * window's value sum per second since the key's stored last time.
	 */
	private int processDataPoints(
			int windowSize,
			ConcurrentHashMap<String, LinkedList<Pair<Long, Double>>> data,
			HashMap<String, XYSeries> series,
			XYSeriesCollection dataset,
			HashMap<String, Long> lastTimes,
			LinkedList<Double> history) {
		int numAdded=0;
		if (data==null){
			return numAdded;
		}
		HashSet<String> set=new HashSet<String>();
		set.addAll(data.keySet());
		long gapStart=-1;
		long gapEnd=-1;
		for (String s:set){
			LinkedList<Pair<Long,Double>> temp=new LinkedList<Pair<Long,Double>>();
			LinkedList<Pair<Long,Double>> toRemove=new LinkedList<Pair<Long,Double>>();
			if (data!=null && data.get(s)!=null){
				synchronized (data.get(s)) {
					temp.addAll(data.get(s));
				}
			}
			if (temp.size()<=windowSize){
				continue;
			}
			int i=1;
			Iterator<Pair<Long,Double>> it=temp.iterator();

			Pair[] vals = new Pair[windowSize];

			// The first time a key is seen, its oldest point only sets the reference time (and
			// startTime if unset) and is removed; plotting for that key starts on the next call.
			if (lastTimes.get(s)==null){
				lastTimes.put(s, temp.getFirst().getKey());
				if (startTime==-1){
					startTime=temp.getFirst().getKey();
				}
				synchronized (data.get(s)) {
					data.get(s).removeFirst();
				}
				continue;
			}
			// vals[0] stays null here; the first shift in the loop below moves vals[1] into it
			// before it is read.
			for (i=1;i<windowSize;i++){
				vals[i]=it.next();
			}
			boolean gap=false;
			while(it.hasNext()){
				for (i=0;i<windowSize-1;i++){
					vals[i]=vals[i+1];
					// A timestamp later than the one after it flags a gap and stops the shift for
					// this step.
					if ((Long)vals[i].getKey()-(Long)vals[i+1].getKey()>0){
						gapStart=(Long)vals[i].getKey();
						gapEnd=(Long)vals[i].getKey();
						gap=true;
						break;
					}
				}
				vals[windowSize-1]=it.next();

				if (series.get(s)==null){
					addSeriesToGraph(series, dataset, s);
				}
				long timeSum=0;
				double dataSum=0;
				for (i=0;i<vals.length;i++){
					timeSum+=(Long)vals[i].getKey();
					dataSum+=(Double)vals[i].getValue();
				}
				// Example: windowSize 3, values 100, 200 and 300 at 1000, 2000 and 3000 ms with
				// last time 0 give y = 600 * 1000 / 3000 = 200 per second and x = (2000 -
				// startTime) / 1000.
				long timeDiff=(Long)vals[windowSize-1].getKey()-lastTimes.get(s);

				Double x=(timeSum/windowSize-startTime)/1000.0;
				Double y=dataSum*1000/timeDiff;
				// A timeDiff of 0 yields an infinite or NaN y; such windows are skipped without
				// updating the reference time or consuming a point.
				if (x.isInfinite()||x.isNaN()){
					continue;
				}
				if (y.isNaN() || y.isInfinite()){
					continue;
				}
				numAdded++;
				series.get(s).add(x, y,false);
				// The oldest window point becomes the new reference time and is marked as
				// consumed.
				lastTimes.put(s, (Long)vals[0].getKey());
				toRemove.add(vals[0]);


				//----------------
				//-- check graph Y 
				//----------------
				if (history.size()==0){
					history.add(y);
					history.add(y);
				}else if (history.size()==100){
					Double out=history.removeFirst();
					Double max=history.removeLast();
					if (out.doubleValue()==max.doubleValue()){
						max=y;
						for (Double d:history){
							if (d>max){
								max=d;
							}
						}
					}
					history.addLast(y);
					history.addLast(max);
				}else{
					Double max=history.removeLast();
					history.addLast(y);
					if (y>max){
						max=y;
					}
					history.addLast(max);
				}
			}
			// With a gap and existing points, two zero points are added and the key's whole
			// pending list is cleared; otherwise only the points consumed here are removed,
			// leaving the unfinished tail for the next call.
			if (gap){
				//add 0 for this gap
				if (series.get(s).getItemCount()>0){
					series.get(s).add((startTime-gapStart+100)/1000.0, 0, false);
					series.get(s).add((startTime-gapEnd-100)/1000.0, 0, false);
					synchronized (data.get(s)) {
						data.get(s).clear();
					}
				}
			}else if (data!=null && data.get(s)!=null){
				synchronized (data.get(s)) {
					data.get(s).removeAll(toRemove); //just remove ones we processed
				}
			}
			series.get(s).fireSeriesChanged();
		}
		return numAdded;
	}
	/**
	 * Simply plots the ratio for each datapoint given
	 * @param data
	 * @param series
	 * @param dataset
	 * @return number of points added to the series
	 */
	private int processDataPointsRatio(
			ConcurrentHashMap<String, LinkedList<Pair<Long, Double>>> data,
			HashMap<String, XYSeries> series,
			XYSeriesCollection dataset) {
		int numAdded=0;
		if (data==null){
			return numAdded;
		}
		HashSet<String> set=new HashSet<String>();
		set.addAll(data.keySet());
		long gapStart=-1;
		long gapEnd=-1;
		// Each key's list is copied under its lock, so producers can keep adding while the copy is
		// plotted; points added meanwhile are not in toRemove and stay for the next tick.
		for (String s:set){
			LinkedList<Pair<Long,Double>> temp=new LinkedList<Pair<Long,Double>>();
			LinkedList<Pair<Long,Double>> toRemove=new LinkedList<Pair<Long,Double>>();
			if (data!=null && data.get(s)!=null){
				synchronized (data.get(s)) {
					temp.addAll(data.get(s));
				}
			}
			if (temp.size()<=0){
				continue;
			}
			Iterator<Pair<Long,Double>> it=temp.iterator();
			
			// The series is created on the first tick a key has pending points, even if all of
			// them are then rejected.
			if (series.get(s)==null){
				addSeriesToGraph(series, dataset, s);
			}
			while(it.hasNext()){
				Pair<Long,Double> p=it.next();
				
				Double y=p.getValue();
				// Negative, NaN and infinite values are discarded without plotting; the negative
				// ratios stored by addConnectionTimeRatio end here.
				if (y<0 || y.isNaN() || y.isInfinite()){
					toRemove.add(p);
					continue;
				}
				// startTime is shared by all three charts, so the first accepted point of any
				// chart sets x = 0 for all. Example: startTime 10000 and a point at 12500 ms plot
				// at x = 2.5.
				if (startTime==-1){
					startTime=temp.getFirst().getKey();
				}
				Double x=(p.getKey()-startTime)/1000.0;
				
				numAdded++;
				series.get(s).add(x, y,false);
				toRemove.add(p);

			}
			if (data!=null && data.get(s)!=null){
				synchronized (data.get(s)) {
					data.get(s).removeAll(toRemove); //just remove ones we processed
				}
			}
			// One change event per key, since each add above suppressed notification.
			series.get(s).fireSeriesChanged();
		}
		return numAdded;
	}

	/**
	 * The map stays keyed by the raw key, while the XYSeries takes the cached resolved name if one
	 * exists.
	 */
	private void addSeriesToGraph(
			HashMap<String, XYSeries> series,
			XYSeriesCollection dataset, String s) {
		String name=s;
		if (ipToNames.get(s)!=null){
			name=ipToNames.get(s);
		}
		series.put(s, new XYSeries(name));
		dataset.addSeries(series.get(s));
	}




	/**
	 * Only connection ratio and connection count keys are resolved; torrent series keep their raw
	 * names.
	 */
	private void checkForNames() {
		HashSet<String> set=new HashSet<String>();
		set.addAll(connRatioDataPoints.keySet());
		lookupNames(set, connRatioSeries);
		set.clear();
		set.addAll(numConnsDataPoints.keySet());
		lookupNames(set, numConnsSeries);
	}



	private void lookupNames(HashSet<String> set,
			HashMap<String, XYSeries> dlSeries) {
		for (String n:set){
			if (ipToNames.get(n)==null){
				String name;
				try {
					// Reverse lookup runs on the timer thread, so a slow answer delays that tick's
					// update; a key that is not an address, such as "Target", either fails or
					// keeps its own text as host name, so it stays as is.
					name=InetAddress.getByName(n).getHostName();
				} catch (UnknownHostException e) {
					name=n;
				}
				ipToNames.put(n, name);
				// Only series that already exist are updated here; later series pick the name up
				// in addSeriesToGraph.
				if (dlSeries.get(n)!=null){
					dlSeries.get(n).setDescription(name);
				}
			}
		}
	}
	/**
	 * Created on first call, and again on the first call after close. Because the constructor
	 * waits for the window, such a call returns only once the frame is visible.
	 */
	public static SwarmScreenGraph getInstance(){
		if (self==null){
			self=new SwarmScreenGraph();
		}
		return self;
	}



	/**
	 * Each new series takes the next colour in this sequence: the first line is black, the second
	 * green, the third red, and so on.
	 */
	public static DefaultDrawingSupplier getSupplier() {
		DefaultDrawingSupplier supplier = new DefaultDrawingSupplier(
				new Paint[] {Color.black, Color.green, Color.red, Color.orange, Color.magenta, Color.cyan, Color.pink, Color.gray, Color.yellow, ChartColor.DARK_RED, ChartColor.DARK_GREEN, ChartColor.LIGHT_RED, 
						ChartColor.DARK_YELLOW, ChartColor.DARK_MAGENTA, ChartColor.DARK_CYAN, Color.lightGray, ChartColor.LIGHT_RED, ChartColor.LIGHT_BLUE, ChartColor.LIGHT_GREEN, ChartColor.LIGHT_YELLOW, ChartColor.LIGHT_MAGENTA, ChartColor.LIGHT_CYAN}, 
						DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE, 
						DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE, 
						DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE, 
						DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE


				);
		return supplier;
	}
	/**
	 * Appends under the queue's lock; perform shows the line on its next tick.
	 */
	public void addRaceResult(String s) {
		synchronized(raceText){
			raceText.add(s);
		}
	}
	/**
	 * @param currentTime
	 * @param value
	 */
	public void addConnectionTimeRatio(long currentTime, double value) {
		String name="Connection time ratio";
		if (connRatioDataPoints.get(name)==null){
			connRatioDataPoints.putIfAbsent(name, new LinkedList<Pair<Long, Double>>());
		}
		LinkedList<Pair<Long, Double>> list = connRatioDataPoints.get(name);
		synchronized (list) {
			list.add(new Pair<Long,Double>(currentTime, value));
			// Only positive ratios feed the y scale; on the 41st positive value the oldest drops
			// out.
			if (value>0){
				synchronized (connRatioMax) {
					connRatioMax.addLast(value);
					if (connRatioMax.size()>MAX_HISTORY){
						connRatioMax.removeFirst();
					}
				}
			}
				
		}
		// A negative ratio stays in its list but is dropped on plotting, and no Target point is
		// added for it.
		if (value<0){
			return;
		}
		name="Target";
		if (connRatioDataPoints.get(name)==null){
			connRatioDataPoints.putIfAbsent(name, new LinkedList<Pair<Long, Double>>());
		}
		list = connRatioDataPoints.get(name);
		synchronized (list) {
			list.add(new Pair<Long,Double>(currentTime, 1.0));
		}
		
	}


	/**
	 * @param type
	 * @param currentTime
	 * @param value
	 */
	public void addConnectionCount(String type, long currentTime, int value) {
		// Each type becomes its own line; every count enters the shared history regardless of
		// type, and the 81st entry pushes out the oldest.
		String name=type;
		if (numConnsDataPoints.get(name)==null){
			numConnsDataPoints.putIfAbsent(name, new LinkedList<Pair<Long, Double>>());
		}
		LinkedList<Pair<Long, Double>> list = numConnsDataPoints.get(name);
		synchronized (list){
			list.add(new Pair<Long,Double>(currentTime, (double) value));

			synchronized (numConnsMax) {
				numConnsMax.addLast((double) value);
				if (numConnsMax.size()>MAX_HISTORY*2){
					numConnsMax.removeFirst();
				}
			}
		}
	}
	/**
	 * Writes the transient count to the "Random" line and the user count to the "User" line at the
	 * same time, both also entering numTorrentsMax.
	 */
	public void addActiveTorrentCount(long time, int transientTorrents,int userTorrents) {
		String name="Random";
		if (numTorrentsDataPoints.get(name)==null){
			numTorrentsDataPoints.putIfAbsent(name, new LinkedList<Pair<Long, Double>>());
		}
		LinkedList<Pair<Long, Double>> list = numTorrentsDataPoints.get(name);
		synchronized (list){
			list.add(new Pair<Long,Double>(time, (double) transientTorrents));

			synchronized (numTorrentsMax) {
				numTorrentsMax.addLast((double) transientTorrents);
				if (numTorrentsMax.size()>MAX_HISTORY*2){
					numTorrentsMax.removeFirst();
				}
			}
		}
		name="User";
		if (numTorrentsDataPoints.get(name)==null){
			numTorrentsDataPoints.putIfAbsent(name, new LinkedList<Pair<Long, Double>>());
		}
		list = numTorrentsDataPoints.get(name);
		synchronized (list){
			list.add(new Pair<Long,Double>(time, (double) userTorrents));

			synchronized (numTorrentsMax) {
				numTorrentsMax.addLast((double) userTorrents);
				if (numTorrentsMax.size()>MAX_HISTORY*2){
					numTorrentsMax.removeFirst();
				}
			}
		}
		
	}

	/**
	 * Make line graph stop updating
	 */
	public void close() {
		// perform checks this flag first, so the next tick cancels the timer event; clearing self
		// lets getInstance build a fresh window.
		active=false;
		frame.dispose();
		frame=null;
		self=null;
		
	}
}
