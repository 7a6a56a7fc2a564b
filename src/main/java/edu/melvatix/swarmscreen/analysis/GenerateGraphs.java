/*
 * Turns tab-separated run logs into gnuplot data files and plot settings, with one method per
 * experiment and main running them in turn. Each method reads rows whose first column is a
 * millisecond timestamp and rescales it to minutes since the run's first row. It writes the
 * derived columns with writeToFile, then builds plot clauses naming those .dat files and hands
 * them, with axis settings, to a GnuPlotter. doBandwidthRatio also passes per-run ratio lists to
 * generateCDF, which sorts them, writes an empirical CDF through appendToFile and adds its own
 * plot clauses. The methods share no state besides the two folder strings and pointSize.
 */
package edu.melvatix.swarmscreen.analysis;

import edu.melvatix.swarmscreen.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * All members are static and the work is started only from main; each experiment method builds its
 * own buffers and GnuPlotter.
 */
public class GenerateGraphs {
    // The logs are read from, and the graphs written to, the folder it runs in.
    static String baseDir = "." + File.separator;
    static String outputBaseDir = "." + File.separator;
	
	/**
	 * Used as the line width of most curves and as the point size of the per-run ratio points;
	 * doVarySPF2 adds a curve index to it so its three curves differ in width.
	 */
	private static int pointSize = 4;
	
	/**
	 * A missing log is reported by a printed stack trace, and that method still writes its empty
	 * data file and plot, while a row that fails to parse throws out of main and stops the
	 * remaining steps.
	 */
	public static void main(String[] args) {
		doUntether();
		
		doVarySPF2();
		doVarySPF();
		doFixed();
		
		doVaryDownloads();
		doBandwidthRatio();
		return;
	}
	private static void doUntether() {
		// Two runs are drawn on one plot; each one's label and line type come from whether its
		// output path contains "untether", ignoring case.
		String[] files = new String[] {
				"UNTETHER-1236309714156",							// 15 minute
				"FIXED_DOWNLOADS-1236313773359",
				};
		long firstTs = -1;
		int lastSpf = -1;
		
		String outputDir = baseDir + File.separator + "graphs" + File.separator;
		File outputDirFile = new File(outputDir);
		if (!outputDirFile.exists()) {
			outputDirFile.mkdirs();
		}
		
		// maxTime is shared by both runs and ends holding the last row's minute of the second
		// file, which sets the x range and the width of the shaded band.
		double maxTime = -1;
		double minRatio = Double.MAX_VALUE;
		double maxRatio = Double.MIN_VALUE;
		
		ArrayList<String> plotLines = new ArrayList<String>();
		for (String file : files) {
			StringBuffer output = new StringBuffer();
			// Resetting the baseline for each file makes every run start at minute 0.
			firstTs = -1;
			lastSpf = -1;
			
			try {
				// A row with fewer than 11 columns or a non-numeric field throws an unchecked
				// exception that is not caught here.
				BufferedReader in = new BufferedReader(new FileReader(baseDir + file));
				String line = null;
				while ((line = in.readLine()) != null) {
					if (line.length() > 0) {
						String[] cols = line.split("\t");

						if (firstTs < 0) {
							firstTs = Long.parseLong(cols[0]);
							lastSpf = Integer.parseInt(cols[10]);
						}
						
						int spf = Integer.parseInt(cols[10]);
						
						// Example: a row stamped 90,000 ms after the first row gives 90000 / 60000
						// = 1.5 minutes.
						maxTime = (Long.parseLong(cols[0]) - firstTs) / (1000.0 * 60);
						// Each .dat row is minutes, then log columns 1 and 2; the plot reads the
						// first two as x and ratio through "usi 1:2".
						output.append(maxTime + "\t" + cols[1] + "\t" + cols[2] + "\n");
						
						double ratio = Double.parseDouble(cols[1]);
						if (ratio < minRatio) minRatio = ratio;
						if (ratio > maxRatio) maxRatio = ratio;
						
					}
				}
				in.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			String outputFile = outputDir + file + ".dat";
			writeToFile(outputFile, output.toString());
			
			// Line
			if (outputFile.toLowerCase().contains("untether")) {
				String label = "Disabled at 15'";
				plotLines.add("\"" + outputFile + "\" usi 1:2 axis x1y1 title \"" + label + "\" with lines lt 1 lw " + pointSize + ", \\\n");
			} else {
				String label = "Enabled";
				plotLines.add("\"" + outputFile + "\" usi 1:2 axis x1y1 title \"" + label + "\" with lines lt 4 lw " + pointSize + ", \\\n");
			}
		}
		
		// The dotted vertical line marks minute 15, and the grey rectangle shades ratios between
		// 0.8 and 1.2 over the full time span.
		String arrowText = "";
		arrowText += "set arrow from 15,0 to 15, 2 nohead lt 0 lw 1\n";
		arrowText += "set style rectangle fc rgb \"#D3D3D3\" fs solid noborder\n";
		arrowText += "set object 2 rect from 0,0.8 to " + maxTime + ",1.2\n";
		
		String file = "UntetherCompare";
		GnuPlotter gp = new GnuPlotter();
		gp.setYLabel("Ratio");
		gp.setXLabel("Time (min)");
		gp.setTitle("");
		gp.setPlotFiles(plotLines);
		gp.setOutputFile(outputDir + file);
		gp.setLogX(false);
		gp.setLogY(false);
		gp.setYTics("");
		gp.setYRange("[0:2]");
		gp.setXRange("[0:" + maxTime + "]");
		gp.setOtherText(arrowText);
		gp.setKeyText("right bottom");
		gp.generatePlot();
	}

	private static void doBandwidthRatio() {
		HashMap<String, String> files = new HashMap<String, String>();
		
		boolean DOWNLOAD_ONLY = false;
		
		// Each key becomes the suffix of the ratio series names, such as "Download-10", and so
		// decides the CDF curve order.
		files.put("10", "FIXED_DOWNLOADS-1236385930375");
		files.put("50", "FIXED_DOWNLOADS-1236387822390");
		files.put("100", "FIXED_DOWNLOADS-1236391829531");
		
		String outputDir = outputBaseDir + File.separator + "graphs" + File.separator;
		File outputDirFile = new File(outputDir);
		if (!outputDirFile.exists()) outputDirFile.mkdirs();

		
		long firstTs = -1;
		int lastSpf = -1;

		// Being a TreeMap sorted by string, the series come out as Download-10, Download-100,
		// Download-50, then the Upload ones in the same order, and generateCDF hands out curve
		// styles in that order.
		TreeMap<String, ArrayList<Double>> ratios = new TreeMap<String, ArrayList<Double>>();

		double minRatio = Double.MAX_VALUE;
		double maxRatio = Double.MIN_VALUE;
		double maxTime = -1;
		// HashMap iteration order is unspecified, so the order in which the runs are read is not
		// fixed. Each run's .dat files and plot hold that run alone, so the order does not show.
		for (Map.Entry<String, String> entry : files.entrySet()) {
			String file = entry.getValue();
			StringBuffer output = new StringBuffer();
			StringBuffer output2 = new StringBuffer();
			// The time baseline is reset for each run, so every run starts at minute 0.
			firstTs = -1;
			ratios.put("Upload-" + entry.getKey(), new ArrayList<Double>());
			ratios.put("Download-" + entry.getKey(), new ArrayList<Double>());
			
			try {
				BufferedReader in = new BufferedReader(new FileReader(baseDir + file));
				String line = null;
				while ((line = in.readLine()) != null) {
					if (line.length() > 0) {
						String[] cols = line.split("\t");

						if (firstTs < 0) {
							firstTs = Long.parseLong(cols[0]);
							lastSpf = Integer.parseInt(cols[10]);
						}

						int spf = Integer.parseInt(cols[10]);
						maxTime = (Long.parseLong(cols[0]) - firstTs) / (1000.0 * 60);

						// Columns 5 to 8 hold the user and transient counts for download and
						// upload. A rate is recorded only when both counts are positive, which
						// also keeps zero out of the divisor. Example: dlUser 40 and dlT 10 give
						// 10 / 40 = 0.25.
						int dlUser = Integer.parseInt(cols[5]);
						int dlT = Integer.parseInt(cols[6]);
						int ulUser = Integer.parseInt(cols[7]);
						int ulT = Integer.parseInt(cols[8]);
						
						if ((dlUser > 0) && (dlT > 0)) {
							output.append(maxTime + "\t" + ((double)dlT) / dlUser + "\n");
							ratios.get("Download-" + entry.getKey()).add(((double)dlT) / dlUser);
						}

						if ((ulUser > 0) && (ulT > 0)) {
							output2.append(maxTime + "\t" + ((double)ulT) / ulUser + "\n");
							ratios.get("Upload-" + entry.getKey()).add(((double)ulT) / ulUser);
						}

					}
				}
				in.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			// These per-run series go to outputBaseDir itself, not to the graphs folder that holds
			// the plots.
			String outputFile = outputBaseDir + "DownloadRatio-" + file + ".dat";
			writeToFile(outputFile, output.toString());

			String outputFile2 = outputBaseDir + "UploadRatio-" + file + ".dat";
			writeToFile(outputFile2, output2.toString());


			// Line
			String arrowText = "";
			ArrayList<String> plotLines = new ArrayList<String>();
			// Each string is a gnuplot plot clause ending in a comma and a line continuation, so
			// the clauses can be joined into one plot command.
			plotLines.add("\"" + outputFile + "\" usi 1:2 axis x1y1 title \"Download\" with points pt 8 ps " + pointSize + ", \\\n");
			if (!DOWNLOAD_ONLY) {
				plotLines.add("\"" + outputFile2 + "\" usi 1:2 axis x1y1 title \"Upload\" with points pt 6 ps " + pointSize + ", \\\n");
			}

			GnuPlotter gp = new GnuPlotter();
			gp.setYLabel("Ratio (User:Transient)");
			gp.setXLabel("Time (min)");
			gp.setTitle("");
			gp.setPlotFiles(plotLines);
			gp.setOutputFile(outputDir + "Ratios" + file);
			gp.setLogX(false);
			gp.setLogY(false);
			gp.setYTics("");
			gp.setYRange("[0:1]");
			// maxTime here is the minute of this run's last row, so each per-run plot spans only
			// its own run.
			gp.setXRange("[0:" + maxTime + "]");
			gp.setKeyText("out horiz center top");
			gp.generatePlot();
		}

		ArrayList<String> plotFiles = new ArrayList<String>();
		
		// The same style list is passed to every generateCDF call. Each call for a curve of more
		// than 50 points removes one entry, so each such curve gets the next line and point type.
		ArrayList<Pair<Integer, Integer>> curveTypes = getCurveTypes();
		outputDirFile = new File(outputDir + "data" + File.separator);
		if (!outputDirFile.exists()) outputDirFile.mkdirs();
		
		for (Map.Entry<String, ArrayList<Double>> entry : ratios.entrySet()) {
			if (DOWNLOAD_ONLY && entry.getKey().contains("Download")) continue;
			// CDF
			String fname = outputDir + "data" + File.separator + "Ratio-" + entry.getKey();
			GenerateGraphs.generateCDF(plotFiles, entry, fname, entry.getKey(), curveTypes);
		}
		
		
		// Vertical guides at bandwidth ratios 0.1, 0.5 and 1 span the full CDF height.
		String otherText = "set arrow from 1,0 to 1, 1 nohead lt 3 lw 1\n";
		otherText += "set arrow from 0.5,0 to 0.5, 1 nohead lt 3 lw 1\n";
		otherText += "set arrow from 0.1,0 to 0.1, 1 nohead lt 3 lw 1\n";
		GnuPlotter gp = new GnuPlotter();
		gp.setYLabel("CDF [X<r]");
		gp.setXLabel("R_b (Bandwidth ratio)");
		gp.setTitle("");
		gp.setPlotFiles(plotFiles);
		gp.setOutputFile(outputDir + "RatioCDF");
		gp.setXRange("[0:2]");
		gp.setOtherText(otherText);
		gp.setKeyText("bottom right");
		gp.generatePlot();
	}
	
	private static void doFixed() {
		String[] files = new String[] {"FIXED_DOWNLOADS-1236102864359"};
		
		StringBuffer output = new StringBuffer();
		long firstTs = -1;
		int lastSpf = -1;

		double minRatio = Double.MAX_VALUE;
		double maxRatio = Double.MIN_VALUE;
		double maxTime = -1;
		
		
		String file = files[0];
		try {
			BufferedReader in = new BufferedReader(new FileReader(baseDir + file));
			String line = null;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					String[] cols = line.split("\t");

					if (firstTs < 0) {
						firstTs = Long.parseLong(cols[0]);
						lastSpf = Integer.parseInt(cols[10]);
					}

					int spf = Integer.parseInt(cols[10]);
					maxTime = (Long.parseLong(cols[0]) - firstTs) / (1000.0 * 60);
					output.append(maxTime + "\t" + cols[1] + "\t" + cols[2] + "\n");

					double ratio = Double.parseDouble(cols[1]);
					if (ratio < minRatio) minRatio = ratio;
					if (ratio > maxRatio) maxRatio = ratio;

				}
			}
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		String outputDir = outputBaseDir + File.separator + "graphs" + File.separator;
		File outputDirFile = new File(outputDir);
		if (!outputDirFile.exists()) outputDirFile.mkdirs();


		String outputFile = outputDir + file + ".dat";
		writeToFile(outputFile, output.toString());

		String arrowText = "";
		arrowText += "set style rectangle fc rgb \"#D3D3D3\" fs solid noborder\n";
		arrowText += "set object 2 rect from 0,0.8 to " + maxTime + ",1.2\n";
		// Horizontal guides at ratios 0.5 and 0.1 run across the whole run, below the shaded 0.8
		// to 1.2 band.
		arrowText += "set arrow from 0,0.5 to " + maxTime + ", " + 0.5 + " nohead lt 3 lw 1\n";
		arrowText += "set arrow from 0,0.1 to " + maxTime + ", " + 0.1 + " nohead lt 3 lw 1\n";
		
		// Line
		ArrayList<String> plotLines = new ArrayList<String>();
		plotLines.add("\"" + outputFile + "\" usi 1:2 axis x1y1 title \"Ratio\" with lines lw " + pointSize + ", \\\n");
		// The third column goes on the second y axis, whose range is set to 0 to 0.2 below; "set
		// y2tics" and "set ytics nomirror" give each axis its own ticks.
		plotLines.add("\"" + outputFile + "\" usi 1:3 axis x1y2 title \"P-value\" with lines lw " + pointSize + ", \\\n");
		
		GnuPlotter gp = new GnuPlotter();
		gp.setYLabel("Ratio");
		gp.setY2Label("P-value");
		gp.setXLabel("Time (min)");
		gp.setTitle("");
		gp.setPlotFiles(plotLines);
		gp.setOutputFile(outputDir + file);
		gp.setLogX(false);
		gp.setLogY(false);
		gp.setYTics("");
		gp.setYRange("[0:2]");
		gp.setY2Range("[0:0.2]");
		gp.setXRange("[0:" + maxTime + "]");
		gp.setOtherText("set y2tics\nset ytics nomirror\n" + arrowText);
		gp.setKeyText("right top");
		gp.generatePlot();
	}

	private static void doVarySPF2() {
		String[] files = new String[] {
				"FIXED_DOWNLOADS-1236229903953",
				"FIXED_DOWNLOADS-1236226137109",
				"FIXED_DOWNLOADS-1236220503765",
				};

		// Ratios outside the range from lowWater to highWater count as violations, and the same
		// bounds draw the shaded band.
		double lowWater = 0.8;
		double highWater = 1.2;
		
		String outputDir = outputBaseDir + File.separator + "graphs" + File.separator;
		File outputDirFile = new File(outputDir);
		if (!outputDirFile.exists()) {
			outputDirFile.mkdirs();
		}

		
		ArrayList<String> plotLines = new ArrayList<String>();
		long firstTs = -1;
		int lastSpf = -1;

		double minRatio = Double.MAX_VALUE;
		double maxRatio = Double.MIN_VALUE;
		double maxTime = -1;
		int spf = -1;
		
		HashMap<String, Double> pctViolations = new HashMap<String, Double>();
		int curveIndex = 0;
		for (String file : files) {
			curveIndex++;
			StringBuffer output = new StringBuffer();
			double count = 0;
			int violations = 0;
			// spf is taken from column 10 of the first row only and names both the curve and the
			// violation entry; if a log cannot be read it stays -1.
			spf = -1;
			
			try {
				BufferedReader in = new BufferedReader(new FileReader(baseDir + file));
				String line = null;
				maxTime = -1;
				firstTs = -1;
				while ((line = in.readLine()) != null) {
					if (line.length() > 0) {
						String[] cols = line.split("\t");
						
						if (firstTs < 0) {
							firstTs = Long.parseLong(cols[0]);
							spf = Integer.parseInt(cols[10]);
						}

						double ratio = Double.parseDouble(cols[1]);
						// Rows with a ratio below 0.1 are dropped entirely: they are not counted,
						// not checked for violations and not written to the .dat file.
						if (ratio < 0.1) continue;									
						if (ratio > highWater || ratio < lowWater) {
								violations++;
						}
						
						count++;
						
						 
						maxTime = (Long.parseLong(cols[0]) - firstTs) / (1000.0 * 60);
						output.append(maxTime + "\t" + cols[1] + "\t" + cols[2] + "\n");
						if (ratio < minRatio) minRatio = ratio;
						if (ratio > maxRatio) maxRatio = ratio;
					}
				}
				in.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Example: 3 violations among 60 kept rows give 0.05. With no kept rows, count is 0.0
			// and the double division yields NaN. Two runs with the same SPF share a key, so the
			// later one replaces the earlier.
			pctViolations.put(spf + "", violations / count);
			 
			String outputFile = outputDir + file + ".dat";
			writeToFile(outputFile, output.toString());
			
			// Line
			plotLines.add("\"" + outputFile + "\" usi 1:2 axis x1y1 title \"SPF " + spf + "\" with lines lw " + (curveIndex + pointSize) + ", \\\n");
			
		}
		
		System.out.println(pctViolations);
		String arrowText = "";
		
		arrowText += "set style rectangle fc rgb \"#D3D3D3\" fs solid noborder\n";
		// maxTime is whatever the last file left, so the band and the x range follow the final
		// run.
		arrowText += "set object 2 rect from 0," + lowWater + " to " + maxTime + "," + highWater + "\n";
		
		String file = "VarySPFMultiCurve";
		GnuPlotter gp = new GnuPlotter();
		gp.setYLabel("Ratio");
		gp.setXLabel("Time (min)");
		gp.setTitle("");
		gp.setPlotFiles(plotLines);
		gp.setOutputFile(outputDir + file);
		gp.setLogX(false);
		gp.setLogY(false);
		gp.setYTics("");
		gp.setYRange("[0:2]");
		gp.setXRange("[0:" + maxTime + "]");
		gp.setOtherText(arrowText);
		gp.setKeyText("right top");
		gp.generatePlot();
	}
	
	
	private static void doVaryDownloads() {
		String file = "VARIABLE_DOWNLOADS-1236172643484";

		StringBuffer output = new StringBuffer();
		long firstTs = -1;
		int lastSpf = -1;
		ArrayList<Long> bucketTimes = new ArrayList<Long>();

		double minRatio = Double.MAX_VALUE;
		double maxRatio = Double.MIN_VALUE;
		double maxTime = -1;
		try {
			BufferedReader in = new BufferedReader(new FileReader(baseDir + file));
			String line = null;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					String[] cols = line.split("\t");

					if (firstTs < 0) {
						firstTs = Long.parseLong(cols[0]);
						lastSpf = Integer.parseInt(cols[9]);
					}

					maxTime = (Long.parseLong(cols[0]) - firstTs) / (1000.0 * 60);
					output.append(maxTime + "\t" + cols[1] + "\t" + cols[2] + "\n");
					double ratio = Double.parseDouble(cols[1]);
					if (ratio < minRatio) minRatio = ratio;
					if (ratio > maxRatio) maxRatio = ratio;

				}
			}
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		String outputDir = outputBaseDir + File.separator + "graphs" + File.separator;
		File outputDirFile = new File(outputDir);
		if (!outputDirFile.exists()) {
			outputDirFile.mkdirs();
		}
	
		String outputFile = outputDir + file + ".dat";
		writeToFile(outputFile, output.toString());

		// Line
		String otherText = "";

		StringBuffer otherTextBuff = new StringBuffer();

		// Vertical markers at 10 and 20 minutes
		bucketTimes.add(10L * 60 * 1000);      
		bucketTimes.add(20L * 60 * 1000);      
		for (Long t : bucketTimes) {
			double bucket = t / (1000.0 * 60);			
			otherTextBuff.append("set arrow from " + bucket + "," + 0 + " to " + bucket + ", " + 2 + " nohead lt 0 lw 2\n");
		}

		otherText = otherTextBuff.toString();

		
		otherText += "set style rectangle fc rgb \"#D3D3D3\" fs solid noborder\n";
		otherText += "set object 2 rect from 0,0.8 to " + maxTime + ",1.2\n";
		
		
		ArrayList<String> plotLines = new ArrayList<String>();
		plotLines.add("\"" + outputFile + "\" usi 1:2 axis x1y1 notitle \"Ratio\" with lines lw " + pointSize + ", \\\n");
		
		GnuPlotter gp = new GnuPlotter();
		gp.setYLabel("Ratio");
		gp.setXLabel("Time (min)");
		gp.setTitle("");
		gp.setPlotFiles(plotLines);
		gp.setOutputFile(outputDir + file);
		gp.setLogX(false);
		gp.setLogY(false);
		gp.setYTics("");
		gp.setYRange("[0:2]");
		gp.setXRange("[0:" + maxTime + "]");
		gp.setOtherText(otherText);
		gp.setKeyText("right top");
		gp.generatePlot();
	}
	
	public static void doVarySPF() {
		String file = "CHANGE_SPF-1236139426734";
		StringBuffer output = new StringBuffer();
		StringBuffer output2 = new StringBuffer();
		long firstTs = -1;
		int lastSpf = -1;
		// Maps elapsed milliseconds to an SPF value. It is seeded with 50 at the 5-minute mark,
		// and a change found at exactly that time would replace the seed.
		TreeMap<Long, Integer> spfChanges = new TreeMap<Long, Integer>();
		spfChanges.put(5L * 60 * 1000, 50);
		
		double minRatio = Double.MAX_VALUE;
		double maxRatio = Double.MIN_VALUE;
		double maxTime = -1;
		try {
			BufferedReader in = new BufferedReader(new FileReader(baseDir + file));
			String line = null;
			String[] cols = null;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					cols = line.split("\t");

					if (firstTs < 0) {
						firstTs = Long.parseLong(cols[0]);
						lastSpf = Integer.parseInt(cols[10]);
					}

					// On a change, the SPF in force until now is stored under the change time, so
					// each key marks the end of a period and its value is the SPF before it.
					if (lastSpf != Integer.parseInt(cols[10])) {
						spfChanges.put(Long.parseLong(cols[0]) - firstTs, lastSpf);
						lastSpf = Integer.parseInt(cols[10]);
					}
					
					maxTime = (Long.parseLong(cols[0]) - firstTs) / (1000.0 * 60);
					output.append(maxTime + "\t" + cols[1] + "\t" + cols[2] + "\n");
					double ratio = Double.parseDouble(cols[1]);
					if (ratio < minRatio) minRatio = ratio;
					if (ratio > maxRatio) maxRatio = ratio;

				}
			}
			// After the last row, the final SPF is stored under that row's time so the closing
			// period also gets a box; cols still holds that row because it is declared outside the
			// loop.
			spfChanges.put(Long.parseLong(cols[0]) - firstTs, lastSpf);
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		String outputDir = outputBaseDir + File.separator + "graphs" + File.separator;
		File outputDirFile = new File(outputDir);
		if (!outputDirFile.exists()) {
			outputDirFile.mkdirs();
		}
		
		String outputFile = outputDir + file + ".dat";
		writeToFile(outputFile, output.toString());

		String boxText = "";
		// The boxes are 4.5 minutes wide, lightly filled, and drawn first, so the ratio and
		// p-value lines lie over them.
		boxText += "set boxwidth 4.5\n";
		boxText += "set style fill solid 0.1 noborder\n";
		
		StringBuffer arrowBuffer = new StringBuffer();
		
		for (Map.Entry<Long, Integer> entry : spfChanges.entrySet()) {
			double bucket = entry.getKey() / (1000.0 * 60);			
			// Each box sits 2.5 minutes before its key, and its height is SPF / 100. Example: SPF
			// 40 ending at 600,000 ms gives a box at 10 − 2.5 = 7.5 minutes with height 0.4.
			output2.append((bucket - 2.5) + "\t" + (entry.getValue() / 100.0) + "\n");
		}
		
		String outputFile2 = outputDir + "SPF" + file + ".dat";
		writeToFile(outputFile2, output2.toString());

		ArrayList<String> plotLines = new ArrayList<String>();
		plotLines.add("\"" + outputFile2 + "\" usi 1:2 axis x1y1 title \"SPF\" with boxes, \\\n");
		plotLines.add("\"" + outputFile + "\" usi 1:2 axis x1y1 title \"Ratio\" with lines lt 1 lw " + pointSize + ", \\\n");
		plotLines.add("\"" + outputFile + "\" usi 1:3 axis x1y2 title \"P-value\" with lines lt 2 lw " + pointSize + ", \\\n");
		
		GnuPlotter gp = new GnuPlotter();
		gp.setYLabel("Ratio");
		gp.setY2Label("P-value");
		gp.setXLabel("Time (min)");
		gp.setTitle("");
		gp.setPlotFiles(plotLines);
		gp.setOutputFile(outputDir + file);
		gp.setLogX(false);
		gp.setLogY(false);
		gp.setYTics("");
		gp.setYRange("[0:2]");
		gp.setY2Range("[0:0.1]");
		gp.setXRange("[0:" + maxTime + "]");
		gp.setOtherText("set y2tics\nset ytics nomirror\n" + arrowBuffer.toString() + boxText);
		gp.setKeyText("right top");
		gp.generatePlot();
	}
	

	/**
	 * Deleting first and then opening in append mode means the call replaces the file's contents.
	 * An IOException is only printed, leaving the file missing or partly written.
	 */
	static void writeToFile(String fname, String output) {
		File f = new File(fname);
		if (f.exists()) {
			f.delete();
		}
		
		FileWriter fw;
		try {
			fw = new FileWriter(fname, true);
			fw.write(output);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each pair is a gnuplot line type (key) and point type (value), in the way generateCDF reads
	 * them. There are ten, and generateCDF takes them from the front.
	 */
	public static ArrayList<Pair<Integer,Integer>> getCurveTypes() {
		ArrayList<Pair<Integer,Integer>> toReturn = new ArrayList<Pair<Integer, Integer>>();
		toReturn.add(new Pair<Integer, Integer>(1,6));
		toReturn.add(new Pair<Integer, Integer>(1,4));
		toReturn.add(new Pair<Integer, Integer>(1,12));
		toReturn.add(new Pair<Integer, Integer>(2,7));
		toReturn.add(new Pair<Integer, Integer>(2,5));
		toReturn.add(new Pair<Integer, Integer>(2,13));
		toReturn.add(new Pair<Integer, Integer>(2,8));
		toReturn.add(new Pair<Integer, Integer>(3,10));
		toReturn.add(new Pair<Integer, Integer>(8,9));
		toReturn.add(new Pair<Integer, Integer>(9,11));
		return toReturn;
	}
	
	/**
	 * Writes an empirical CDF of the entry's list to fnameStub.dat and adds plot clauses for it to
	 * plotFiles. The list is sorted in place, so the caller's map holds it sorted afterwards. An
	 * empty list returns at once and adds no clause. A list of more than 50 values also gets a
	 * styled curve, a one-point file that carries its key entry, and markers at about every 5
	 * percent.
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public static void generateCDF(ArrayList<String> plotFiles, Map.Entry entry, String fnameStub, String title, ArrayList<Pair<Integer,Integer>> curveTypes) {
		int sampleLimitSize = 50;
		double sampleIncr = .05;
		
		String lineText = "title \"" + title + "\" w lines lw 5";
		Pair<Integer,Integer> lineStyle = null;
		
		if (((ArrayList)entry.getValue()).size() == 0) return;
		
		Collections.sort((ArrayList)entry.getValue());
		int size = ((ArrayList)entry.getValue()).size();
		if (size > sampleLimitSize) {
			
			// Styles are taken from the front of the caller's list. Once that list is empty, a
			// fresh list is made for this call alone, so the caller's list stays empty and later
			// calls start again at the first style.
			if (curveTypes.size() == 0) curveTypes = getCurveTypes();
			lineStyle = curveTypes.remove(0);

			lineText = "notitle w lines lt " + lineStyle.getKey() + " lw 5";

		}
		
		StringBuffer sb = new StringBuffer();
		StringBuffer sbSample = new StringBuffer();
		int index = 0;
		String firstPoint = "";
		double nextVal = 0.0;

		double val = 0;
		// The .dat file is removed first because the loop only appends, so a rerun would otherwise
		// add to the old data.
		File f = new File(fnameStub + ".dat");
		if (f.exists()) {
			f.delete();
		}
		
		for (Object o : (ArrayList<Double>)entry.getValue()) {
			if (o instanceof Double) val = ((Double)o).doubleValue();
			else if (o instanceof Float) val = ((Float)o).floatValue();
			else if (o instanceof Integer) val = ((Integer)o).intValue();
			else continue;
			
			// Each point is the value and the fraction of values before it, index / size. Example:
			// with four values the fractions are 0, 0.25, 0.5 and 0.75. A non-numeric element is
			// skipped without advancing index, though size still counts it.
			sb.append(val + "\t" + ((double)index / size) + "\n");
			// firstPoint holds just the first row; written to the -1p file, it gives the key a
			// line-and-point sample.
			if (index == 0) firstPoint = sb.toString();
			
			if (size > sampleLimitSize) {
				// A sample is kept whenever the fraction reaches the next 0.05 step. Example: with
				// 100 values the kept indexes fall near 0, 5, 10 and so on, about 20 markers.
				if (((double)index / size) >= nextVal) {
					sbSample.append(val + "\t" + ((double)index / size) + "\n");
					nextVal += sampleIncr;
				}
			}
			
			// Once the buffer passes ten million characters it is flushed to disk and restarted,
			// which bounds memory for large lists.
			if (sb.length() > 10000000) {
				appendToFile(fnameStub + ".dat", sb.toString());
				sb = new StringBuffer();
			}
			
			index++;
		}
		appendToFile(fnameStub + ".dat", sb.toString());
					
		// When styled, the main curve has no title, so its key entry comes only from the one-point
		// clause added below.
		plotFiles.add("\"" + fnameStub + ".dat\" " + lineText + ", \\\n");
		if (size > sampleLimitSize) {
			
			writeToFile(fnameStub + "-1p.dat", firstPoint);
			writeToFile(fnameStub + "-sample.dat", sbSample.toString());
			
			plotFiles.add("\"" + fnameStub + "-1p.dat\" title \"" + title + "\"" + " w lp lt " + lineStyle.getKey() + " pt " + lineStyle.getValue() + " ps 2 lw 5, \\\n");
			plotFiles.add("\"" + fnameStub + "-sample.dat\" notitle " + " w points pt " + lineStyle.getValue() + " ps 2 lw 5, \\\n");

		}
		
	}
	
	/**
	 * Unlike writeToFile, this keeps the existing contents and adds to the end; generateCDF relies
	 * on that to write a CDF in pieces.
	 */
	public static void appendToFile(String fname, String output) {
		FileWriter fw;
		try {
			fw = new FileWriter(fname, true);
			fw.write(output);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
