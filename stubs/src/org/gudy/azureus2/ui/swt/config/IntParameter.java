// Stand-in for the Azureus host, not Azureus: a spinner.
package org.gudy.azureus2.ui.swt.config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.gudy.azureus2.core3.config.COConfigurationManager;

public class IntParameter extends Parameter {
	private final Spinner spinner;

	public IntParameter(Composite parent, String configId, int min, int max) {
		super(configId);
		spinner = new Spinner(parent, SWT.BORDER);
		// The spinner starts at min in this stub and ignores the stored value, unlike Azureus,
		// which shows it.
		spinner.setValues(min, min, max, 0, 1, 10);
		spinner.addListener(SWT.Selection, e -> userChanged(spinner.getSelection()));
		controls = new Spinner[] {spinner};
	}

	public void setValue(int v) {
		spinner.setSelection(v);
		COConfigurationManager.setParameter(configId, v);
	}
}
