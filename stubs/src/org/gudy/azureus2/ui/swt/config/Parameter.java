// Stand-in for the Azureus host, not Azureus: a setting shown as SWT controls and stored in
// COConfigurationManager under its configId.
package org.gudy.azureus2.ui.swt.config;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.gudy.azureus2.core3.config.COConfigurationManager;

public abstract class Parameter {
	protected final String configId;
	protected Control[] controls;
	private final List<ParameterChangeListener> listeners = new ArrayList<ParameterChangeListener>();

	protected Parameter(String configId) { this.configId = configId; }

	public void addChangeListener(ParameterChangeListener l) { listeners.add(l); }
	public Control getControl() { return controls[0]; }
	public Control[] getControls() { return controls; }
	public void setLayoutData(Object data) { getControl().setLayoutData(data); }

	/** A change made by the user: stored first, then each listener hears ...Changing and parameterChanged. */
	protected void userChanged(Object value) {
		COConfigurationManager.setParameter(configId, value);
		for (ParameterChangeListener l : listeners) {
			if (value instanceof Boolean) {
				l.booleanParameterChanging(this, (Boolean) value);
			} else if (value instanceof Integer) {
				l.intParameterChanging(this, (Integer) value);
			} else {
				l.stringParameterChanging(this, (String) value);
			}
			l.parameterChanged(this, false);
		}
	}
}
