// Stand-in for the Azureus host, not Azureus: the texts of the integrated message bundles.
package org.gudy.azureus2.core3.internat;

import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class MessageText {
	private static final ConcurrentHashMap<String, String> texts = new ConcurrentHashMap<String, String>();

	/** A missing key gives !key!. */
	public static String getString(String key) {
		String s = texts.get(key);
		return s == null ? "!" + key + "!" : s;
	}

	/** Host side: what LocaleUtilities.integrateLocalisedMessageBundle does. */
	public static void integrate(String bundleName) {
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		for (String key : bundle.keySet()) texts.put(key, bundle.getString(key));
	}
}
