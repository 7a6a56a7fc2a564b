// Stand-in for the Azureus host, not Azureus: the host's configuration, kept in memory.
package org.gudy.azureus2.core3.config;

import java.util.concurrent.ConcurrentHashMap;

public class COConfigurationManager {
	private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	/** null when the key was never set */
	public static String getStringParameter(String key) { return values.get(key); }

	/** Host side: the config parameters store what the user sets. */
	public static void setParameter(String key, Object value) { values.put(key, String.valueOf(value)); }
}
