// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.core3.util;

public class Debug {
	public static void printStackTrace(Throwable t) { t.printStackTrace(); }
}
