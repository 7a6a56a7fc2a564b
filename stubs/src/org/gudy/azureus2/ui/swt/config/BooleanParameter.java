// Stand-in for the Azureus host, not Azureus: a check box.
package org.gudy.azureus2.ui.swt.config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.gudy.azureus2.core3.config.COConfigurationManager;
import org.gudy.azureus2.core3.internat.MessageText;

public class BooleanParameter extends Parameter {
	private final Button box;

	public BooleanParameter(Composite parent, String configId, String textKey) {
		super(configId);
		// The box starts unchecked in this stub, whatever value is stored, unlike Azureus, which
		// shows the stored value.
		box = new Button(parent, SWT.CHECK);
		box.setText(MessageText.getString(textKey));
		box.addListener(SWT.Selection, e -> userChanged(box.getSelection()));
		controls = new Button[] {box};
	}

	public void setValue(boolean v) {
		box.setSelection(v);
		COConfigurationManager.setParameter(configId, v);
	}

	public boolean isSelected() { return box.getSelection(); }
}
