// Stand-in for the Azureus host, not Azureus: the SWT user interface; each view opens in a window
// of its own.
package org.gudy.azureus2.ui.swt.plugins;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.gudy.azureus2.plugins.ui.UIInstance;

public class UISWTInstance implements UIInstance {
	public static final String VIEW_MAIN = "Main";

	private final Display display;

	public UISWTInstance(Display display) { this.display = display; }

	/**
	 * TYPE_CREATE, then TYPE_INITIALIZE with the window's Composite, TYPE_REFRESH every second,
	 * TYPE_DESTROY when the window closes.
	 */
	public void addView(String parentId, final String viewId, final UISWTViewEventListener l) {
		display.syncExec(() -> {
			final Shell shell = new Shell(display);
			shell.setText(viewId);
			shell.setLayout(new FillLayout());
			shell.setSize(850, 650);
			l.eventOccurred(new UISWTViewEvent(UISWTViewEvent.TYPE_CREATE, null));
			l.eventOccurred(new UISWTViewEvent(UISWTViewEvent.TYPE_INITIALIZE, shell));
			shell.addListener(SWT.Dispose, e -> l.eventOccurred(new UISWTViewEvent(UISWTViewEvent.TYPE_DESTROY, null)));
			shell.open();
			display.timerExec(1000, new Runnable() {
				public void run() {
					if (shell.isDisposed()) return;
					l.eventOccurred(new UISWTViewEvent(UISWTViewEvent.TYPE_REFRESH, null));
					display.timerExec(1000, this);
				}
			});
		});
	}
}
