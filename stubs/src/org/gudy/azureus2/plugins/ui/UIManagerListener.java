// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.ui;

public interface UIManagerListener {
	void UIAttached(UIInstance instance);
	void UIDetached(UIInstance instance);
}
