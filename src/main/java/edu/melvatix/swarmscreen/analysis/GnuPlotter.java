/*
 * Builds a gnuplot script from the settings held in its fields, writes it as outputFile.plt, runs
 * gnuplot to produce outputFile.eps and converts that file to PDF. Callers set labels, ranges,
 * scales, colour, font size and plotFiles through the setters and then call generatePlot. If
 * plotFiles is null, generatePlot prints an error and writes nothing. External commands go through
 * runCommand, whose script suffix and temp directory the static block chooses once per platform.
 */
package edu.melvatix.swarmscreen.analysis;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Creates a graph using gnuplot.
 */
public class GnuPlotter {

	/**
	 * Script suffix for runCommand: .bat on Windows, .sh elsewhere.
	 */
	private static String SCRIPT_EXT;
	/**
	 * Directory where runCommand creates its scripts; it must already exist, otherwise the
	 * IOException is only printed.
	 */
	private static String TEMP_DIR;
	
	String xLabel = "";
	String yLabel = "";
	/**
	 * Null leaves the y2label line out of the script.
	 */
	String y2Label = null;
	String title = "";
	String outputFile = "";
	String yRange = "";
	String xRange = "";
	String yTics = "";
	String keyText = "";
	/**
	 * Written verbatim as its own line, after the key setting and before the terminal setting.
	 */
	String otherText = "";
	boolean useColor = false;
	/**
	 * When false, the script sets xzeroaxis instead of a log y scale.
	 */
	boolean logY = false;
	/**
	 * When false, a bare # comment line takes the place of the log x setting.
	 */
	boolean logX = false;
	/**
	 * Each entry is one plot clause copied into the plot command; the trailing comma of the last
	 * entry is removed.
	 */
	List<String> plotFiles;
	private int fontSize = 30;
	private String y2Range = null;
	
	static {
		if (System.getProperty("os.name").toUpperCase().contains("WINDOWS")) {
			SCRIPT_EXT = ".bat";
			TEMP_DIR = "C:\\temp";
		} else {
			SCRIPT_EXT = ".sh";
			TEMP_DIR = "/tmp";
		}
	}

	
	public void generatePlot() {
		String useColorText = "";
		if (useColor) {
			useColorText = "color";
		} else {
			useColorText = "monochrome";
		}
		String logTextY = "";
		if (logY) {
			logTextY = "set logscale y";
		} else {
			logTextY = "set xzeroaxis";
		}
		String logTextX = "";
		if (logX) {
			logTextX = "set logscale x";
		} else {
			logTextX = "#";
		}

		String output = "";
		output += "set size 1.2, 1 \n";
		// y range
		if (yRange != "") {
			output += "set yrange " + yRange + "\n";
		}
		// x range
		if (xRange != "") {
			output += "set xrange " + xRange + "\n";
		}
		if (y2Range != null && y2Range.length() > 0) {
			output += "set y2range " + y2Range + "\n";
		}
		output += "set origin 0,0 \n";
		output += "set xlabel \"" + xLabel + "\" \n";
		output += "set ylabel \"" + yLabel + "\" \n";
		if (y2Label != null) {
			output += "set y2label \"" + y2Label + "\" \n";
		}
		output += logTextX + " \n";
		output += logTextY + " \n";
		output += "set ytics " + yTics + " \n";
		
		output += "set title \"" + title + "\" \n";
		output += "set key " + keyText + " \n";
		output += "#set yzeroaxis \n";
		output += otherText + " \n";
		
		output += "set term postscript enhanced " + useColorText + " eps \"Helvetica\" " + fontSize + " \n";
		// Backslashes become forward slashes so Windows paths work inside the quoted gnuplot
		// string.
		output += "set output \"" + outputFile.replace('\\', '/') + ".eps\" \n";
		output += " \n";

		output += "plot  ";
		// Checked after the header has been built, so a missing list stops before any file is
		// written.
		if (plotFiles == null) {
			System.err.println("No plot files specified!");
			return;
		}
		for (int i = 0; i < plotFiles.size(); i++) {
			if (i != plotFiles.size() - 1) {
				// Backslashes become slashes, then a slash before a newline is turned back into a
				// continuation backslash, so C:\d\a.dat, \ plus newline becomes C:/d/a.dat, \ plus
				// newline.
				output += plotFiles.get(i).replace('\\', '/').replace("/\n", "\\\n");
			} else {
				if (plotFiles.get(i).contains(",")) {
					// Cuts from the last comma onward, e.g. 'b.dat' using 1:3, becomes 'b.dat'
					// using 1:3; the index taken on the unconverted string still fits because the
					// replacement swaps one character for one.
					output += plotFiles.get(i).replace('\\', '/').substring(0, plotFiles.get(i).lastIndexOf(','));
				} else {
					output += plotFiles.get(i);
				}
			}
		}

		// write it
		if (outputFile != "") {
			String name = this.outputFile + ".plt";
			this.writeToFile(name, output);
			System.out.print("Done writing graph file, executing graph for " + name + "...\n");
			File f = new File(this.outputFile + ".eps");
			// The old EPS is deleted first, so finding one afterwards shows this run produced it,
			// and only then is it converted to PDF.
			if (f.exists()) {
				f.delete();
			}
			// On Windows the script calls wgnuplot by its install path; elsewhere gnuplot must be
			// on the PATH.
			if (System.getProperty("os.name").toUpperCase().contains("WINDOWS")) {
				runCommand("\"c:\\program files\\wgnuplot\\wgnuplot.exe\" " + name);				
			} else {
				runCommand("gnuplot " + name);
			}
			f = new File(this.outputFile + ".eps");
			if (f.exists()) {
				runCommand("epstopdf " + this.outputFile + ".eps");
			}
		}

	}
	
	/**
	 * Writes the command into a new script of its own in TEMP_DIR, runs it, waits for it, then
	 * deletes it.
	 */
	private static void runCommand(String command) {
		try {
			// createTempFile gives each call its own script name.
			String tmpnam = Files.createTempFile(Paths.get(TEMP_DIR), "foo", SCRIPT_EXT).toString();
			FileOutputStream fos = new FileOutputStream(tmpnam);
			fos.write(command.getBytes());
			fos.close();
			File f = new File(tmpnam);
			// exec runs the script file itself, which on Unix needs the execute bit.
			f.setExecutable(true);
			Process p = Runtime.getRuntime().exec(tmpnam);
			try { 
				// Waiting lets generatePlot check for the EPS only after gnuplot has finished.
				p.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			p.destroy();
			f.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing file instead of appending to it; an IOException is printed and not
	 * passed to the caller.
	 */
	protected void writeToFile(String fname, String output) {
		FileWriter fw;
		try {
			fw = new FileWriter(fname, false);
			fw.write(output);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getXLabel() {
		return xLabel;
	}

	public void setXLabel(String label) {
		xLabel = label;
	}

	public String getYLabel() {
		return yLabel;
	}
	
	public void setY2Label(String label) {
		y2Label = label;
	}


	public void setYLabel(String label) {
		yLabel = label;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public String getYRange() {
		return yRange;
	}

	public void setYRange(String range) {
		yRange = range;
	}
	
	public String getXRange() {
		return xRange;
	}

	public void setXRange(String range) {
		xRange = range;
	}
	
	public String getYTics() {
		return yTics;
	}
	
	public void setYTics(String tics) {
		yTics = tics;
	}

	public String getKeyText() {
		return keyText;
	}

	public void setKeyText(String keyText) {
		this.keyText = keyText;
	}

	public String getOtherText() {
		return otherText;
	}

	public void setOtherText(String otherText) {
		this.otherText = otherText;
	}

	public boolean isUseColor() {
		return useColor;
	}

	public void setUseColor(boolean useColor) {
		this.useColor = useColor;
	}

	public boolean isLogY() {
		return logY;
	}

	public void setLogY(boolean logY) {
		this.logY = logY;
	}

	public boolean isLogX() {
		return logX;
	}
	
	public void setLogX(boolean logX) {
		this.logX = logX;
	}

	public List<String> getPlotFiles() {
		return plotFiles;
	}

	/**
	 * The list is stored by reference, so changes the caller makes before generatePlot are still
	 * seen.
	 */
	public void setPlotFiles(List<String> plotFiles) {
		this.plotFiles = plotFiles;
	}
	
	/**
	 * Used as the point size in the postscript terminal line.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	/**
	 * Null or empty leaves the y2range line out.
	 */
	public void setY2Range(String range) {
		this.y2Range = range;
	}
}
