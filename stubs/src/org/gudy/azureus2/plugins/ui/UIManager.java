// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.plugins.ui;

import java.util.ArrayList;
import java.util.List;

public class UIManager {
	private final List<UIManagerListener> listeners = new ArrayList<UIManagerListener>();
	private final List<UIInstance> instances = new ArrayList<UIInstance>();

	/** Told of the user interfaces already attached too. */
	public synchronized void addUIListener(UIManagerListener l) {
		listeners.add(l);
		for (UIInstance i : instances) l.UIAttached(i);
	}

	/** Host side: a user interface attaches. */
	public synchronized void attachUI(UIInstance instance) {
		instances.add(instance);
		for (UIManagerListener l : listeners) l.UIAttached(instance);
	}
}
