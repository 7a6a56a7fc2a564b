// Stand-in for the Azureus host, not Azureus: the same texts as MessageText.
package org.gudy.azureus2.plugins.utils;

import org.gudy.azureus2.core3.internat.MessageText;

public class LocaleUtilities {
	public String getLocalisedMessageText(String key) { return MessageText.getString(key); }
	public void integrateLocalisedMessageBundle(String bundleName) { MessageText.integrate(bundleName); }
}
