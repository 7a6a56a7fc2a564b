package edu.melvatix.swarmscreen.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.melvatix.swarmscreen.util.Pair;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GraphsTest {

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void gnuPlotterWritesTheScriptItIsGiven() throws Exception {
		File dir = Files.createTempDirectory("plots").toFile();
		GnuPlotter gp = new GnuPlotter();
		gp.setXLabel("Time (min)");
		gp.setYLabel("Ratio");
		gp.setY2Label("P-value");
		gp.setXRange("[0:30]");
		gp.setYRange("[0:2]");
		gp.setY2Range("[0:0.1]");
		gp.setKeyText("right top");
		gp.setPlotFiles(Arrays.asList("\"a.dat\" usi 1:2 title \"A\", \\\n", "\"b.dat\" usi 1:3 title \"B\", \\\n"));
		gp.setOutputFile(dir + File.separator + "plot");
		gp.generatePlot();
		String script = read(new File(dir, "plot.plt"));
		assertTrue(script.contains("set xrange [0:30]\n"));
		assertTrue(script.contains("set yrange [0:2]\n"));
		assertTrue(script.contains("set y2range [0:0.1]\n"));
		assertTrue(script.contains("set xlabel \"Time (min)\" \n"));
		assertTrue(script.contains("set y2label \"P-value\" \n"));
		assertTrue(script.contains("set key right top \n"));
		assertTrue(script.contains("set output \"" + dir + "/plot.eps\" \n"));
		assertTrue(script.endsWith("plot  \"a.dat\" usi 1:2 title \"A\", \\\n\"b.dat\" usi 1:3 title \"B\""));
	}

	@Test
	public void bandwidthRatioFilesHoldOneRunEach() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		GenerateGraphs.baseDir = dir + File.separator;
		GenerateGraphs.outputBaseDir = dir + File.separator;
		String[] runs = {"FIXED_DOWNLOADS-1236385930375", "FIXED_DOWNLOADS-1236387822390", "FIXED_DOWNLOADS-1236391829531"};
		for (int r = 0; r < runs.length; r++) {
			StringBuilder log = new StringBuilder();
			// r + 2 rows a minute apart; download rates user 100, transient 10 * (r + 1); no upload.
			for (int i = 0; i < r + 2; i++) {
				log.append((1000000L * r + 60000 * i) + "\t1.0\t0.5\t1\t1\t100\t" + (10 * (r + 1)) + "\t0\t0\t3\t" + r + "\n");
			}
			Files.write(new File(dir, runs[r]).toPath(), log.toString().getBytes());
		}
		Method m = GenerateGraphs.class.getDeclaredMethod("doBandwidthRatio");
		m.setAccessible(true);
		m.invoke(null);
		for (int r = 0; r < runs.length; r++) {
			StringBuilder expected = new StringBuilder();
			for (int i = 0; i < r + 2; i++) {
				expected.append((double) i + "\t" + ((double) (10 * (r + 1))) / 100 + "\n");
			}
			assertEquals(expected.toString(), read(new File(dir, "DownloadRatio-" + runs[r] + ".dat")));
			assertEquals("", read(new File(dir, "UploadRatio-" + runs[r] + ".dat")));
			assertTrue(new File(dir, "graphs" + File.separator + "Ratios" + runs[r] + ".plt").exists());
		}
	}

	@Test
	public void cdfFilesAndPlotEntries() throws Exception {
		File dir = Files.createTempDirectory("cdf").toFile();
		ArrayList<String> plotFiles = new ArrayList<String>();
		ArrayList<Pair<Integer, Integer>> styles = GenerateGraphs.getCurveTypes();

		// A small curve: sorted values against index / size, one titled line, no style taken.
		String small = dir + File.separator + "small";
		GenerateGraphs.generateCDF(plotFiles, new AbstractMap.SimpleEntry<String, ArrayList<Double>>("s",
				new ArrayList<Double>(Arrays.asList(3.0, 1.0, 2.0, 4.0))), small, "Small", styles);
		assertEquals("1.0\t0.0\n2.0\t0.25\n3.0\t0.5\n4.0\t0.75\n", read(new File(small + ".dat")));
		assertEquals(List.of("\"" + small + ".dat\" title \"Small\" w lines lw 5, \\\n"), plotFiles);
		assertEquals(10, styles.size());

		// A large curve takes the first style, a one-point legend entry and about 20 sample points.
		ArrayList<Double> values = new ArrayList<Double>();
		for (int i = 100; i > 0; i--) values.add((double) i);
		String large = dir + File.separator + "large";
		GenerateGraphs.generateCDF(plotFiles, new AbstractMap.SimpleEntry<String, ArrayList<Double>>("l", values),
				large, "Large", styles);
		assertEquals(9, styles.size());
		assertEquals(4, plotFiles.size());
		assertEquals("\"" + large + ".dat\" notitle w lines lt 1 lw 5, \\\n", plotFiles.get(1));
		assertEquals("\"" + large + "-1p.dat\" title \"Large\" w lp lt 1 pt 6 ps 2 lw 5, \\\n", plotFiles.get(2));
		assertEquals("1.0\t0.0\n", read(new File(large + "-1p.dat")));
		String[] samples = read(new File(large + "-sample.dat")).split("\n");
		assertEquals(20, samples.length);
		assertEquals("6.0\t0.05", samples[1]);
		assertEquals(100, read(new File(large + ".dat")).split("\n").length);
	}

	@Test
	public void languageConverterEscapes() {
		assertEquals("a=b\\u00fc\\u672a\\n\\t\\u005c", LanguageConverter.toEscape("a=b\u00fc\u672a\n\t\\"));
		assertFalse(LanguageConverter.toEscape("plain ASCII text").contains("\\"));
	}
}
