// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.ui.swt;

import org.eclipse.swt.widgets.Composite;

public class Utils {
	/** Disposes the composite and all it holds. */
	public static void disposeComposite(Composite c) {
		if (c != null && !c.isDisposed()) c.dispose();
	}
}
