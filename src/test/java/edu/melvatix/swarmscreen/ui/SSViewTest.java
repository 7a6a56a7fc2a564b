/*
 * Drives the SWT settings view end to end: a TestHost starts a user and a random download, a
 * Display is attached as the host's UI, and the first shell's widget tree is flattened so controls
 * can be picked by type and index or by label prefix. Each step changes a widget, fires the event
 * SWT would send, and checks SSConfiguration, the widgets and the saved properties file. The steps
 * share one view and one configuration, so their order matters.
 */
package edu.melvatix.swarmscreen.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.melvatix.swarmscreen.SSConfiguration;
import edu.melvatix.swarmscreen.TestHost;
import edu.melvatix.swarmscreen.connection.ConnectionProfiler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.ui.swt.plugins.UISWTInstance;
import org.junit.Test;

public class SSViewTest {

	private final List<Control> controls = new ArrayList<Control>();

	/**
	 * Depth-first, parent before children; the indexes that find uses follow this order.
	 */
	private void collect(Control c) {
		controls.add(c);
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) collect(child);
		}
	}

	/**
	 * Counts only controls of the given type, in collect's order; too few matches throws
	 * IndexOutOfBoundsException.
	 */
	private <T extends Control> T find(Class<T> type, int index) {
		List<T> found = new ArrayList<T>();
		for (Control c : controls) {
			if (type.isInstance(c)) found.add(type.cast(c));
		}
		return found.get(index);
	}

	/**
	 * Matches by prefix because these labels also carry a changing value, like the ratio.
	 */
	private Label label(String start) {
		for (Control c : controls) {
			if (c instanceof Label && ((Label) c).getText().startsWith(start)) return (Label) c;
		}
		throw new AssertionError("no label " + start);
	}

	/** Runs the event loop past the host's next refresh. */
	private static void refresh(Display display) {
		long end = System.currentTimeMillis() + 1200;
		while (System.currentTimeMillis() < end) {
			// Runs queued events and asyncExec work such as label updates, sleeping whenever none
			// is pending.
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	@Test
	public void settingsAndStatusThroughTheView() throws Exception {
		TestHost host = new TestHost();
		Download[] downloads = host.startWithUserAndRandomDownload();
		Download user = downloads[0];
		Download random = downloads[1];
		Display display = new Display();
		host.pi.getUIManager().attachUI(new UISWTInstance(display));
		collect(display.getShells()[0]);
		File saved = new File(host.dir, "swarmscreen.properties");

		refresh(display);
		assertEquals("Current ratio (random:user): [unknown]", label("Current ratio").getText());
		TestHost.connect(user, "127.0.0.11", 100);
		TestHost.connect(random, "127.0.0.12", 50);
		// Runs one profiling pass now instead of waiting for the timer.
		ConnectionProfiler.getInstance().perform(null);
		refresh(display);
		// 0.50 is random's 50 over user's 100; String.format follows the default locale's decimal
		// separator.
		assertEquals("Current ratio (random:user): " + String.format("%.2f", 0.5), label("Current ratio").getText());

		Button enable = find(Button.class, 0);
		Text url = find(Text.class, 1);
		Scale scale = find(Scale.class, 0);
		// setSelection sends no Selection event in SWT, so notifyListeners is what runs the view's
		// handler.
		enable.setSelection(false);
		enable.notifyListeners(SWT.Selection, new Event());
		assertFalse(SSConfiguration.getInstance().isEnabled());
		assertFalse(url.getEnabled() || scale.getEnabled() || find(Text.class, 0).getEnabled());
		assertTrue(Files.readString(saved.toPath()).contains("enabled=false"));
		enable.setSelection(true);
		enable.notifyListeners(SWT.Selection, new Event());
		assertTrue(url.getEnabled() && scale.getEnabled());

		String page = SSConfiguration.getInstance().getTorrentURLs()[0];
		// Serves the list page under a second path so the new URL loads.
		host.files.put("/list/more.html", host.files.get("/list/page.html"));
		url.setText(host.url("/list/more.html"));
		Event enter = new Event();
		enter.character = '\r';
		// A carriage return in a KeyUp counts as Enter: the URL is appended after the first page
		// and the field is cleared.
		url.notifyListeners(SWT.KeyUp, enter);
		assertArrayEquals(new String[] {page, host.url("/list/more.html")}, SSConfiguration.getInstance().getTorrentURLs());
		assertEquals(2, find(org.eclipse.swt.widgets.List.class, 0).getItemCount());
		assertEquals("", url.getText());

		scale.setSelection(150);
		scale.notifyListeners(SWT.Selection, new Event());
		assertEquals(150, SSConfiguration.getInstance().getPrivacyLevel());
		assertEquals("150", label("150").getText());
		assertTrue(Files.readString(saved.toPath()).contains("privacyLevel=150"));

		// A double-click removes the selected page, and that is saved at once.
		org.eclipse.swt.widgets.List pages = find(org.eclipse.swt.widgets.List.class, 0);
		// Picks the URL added above; select fires no event, and the double-click handler reads the
		// selection.
		pages.select(1);
		pages.notifyListeners(SWT.MouseDoubleClick, new Event());
		assertArrayEquals(new String[] {page}, SSConfiguration.getInstance().getTorrentURLs());
		assertFalse(Files.readString(saved.toPath()).contains("more.html"));
		display.dispose();
	}
}
