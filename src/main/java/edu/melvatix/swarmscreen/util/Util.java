package edu.melvatix.swarmscreen.util;

public class Util {

	/**
	 * Formats a value with two decimals, e.g. 1.5 as "1.50".
	 */
	public static String formatDouble(double d) {
		return String.format("%.2f", d);
	}
}
