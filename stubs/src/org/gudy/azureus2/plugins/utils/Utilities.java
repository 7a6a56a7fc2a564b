// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.utils;

import org.gudy.azureus2.plugins.utils.resourcedownloader.ResourceDownloaderFactory;

public class Utilities {
	private final LocaleUtilities localeUtilities = new LocaleUtilities();
	private final ResourceDownloaderFactory resourceDownloaderFactory = new ResourceDownloaderFactory();

	public LocaleUtilities getLocaleUtilities() { return localeUtilities; }
	public UTTimer createTimer(String name) { return new UTTimer(name); }
	public ResourceDownloaderFactory getResourceDownloaderFactory() { return resourceDownloaderFactory; }
}
