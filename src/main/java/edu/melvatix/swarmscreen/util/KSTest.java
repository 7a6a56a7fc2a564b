package edu.melvatix.swarmscreen.util;

import java.util.Arrays;

import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;

/**
 * Two-sample Kolmogorov-Smirnov test.
 */
public class KSTest {

	/**
	 * The p-value of the two-sample KS test on the first na values of a and the first nb of b
	 * (both sorted): the chance of a distance D at least as large as the one seen. The option
	 * string is not used.
	 */
	public static double KolmogorovTest(int na, double[] a, int nb, double[] b, String option) {
		return new KolmogorovSmirnovTest().kolmogorovSmirnovTest(Arrays.copyOf(a, na), Arrays.copyOf(b, nb), false);
	}
}
