// Stand-in for the Azureus host, not Azureus: a text box and a browse button.
package org.gudy.azureus2.ui.swt.config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.core3.config.COConfigurationManager;

public class DirectoryParameter extends Parameter {
	public DirectoryParameter(Composite parent, String configId, String defaultValue) {
		super(configId);
		String value = COConfigurationManager.getStringParameter(configId);
		final Text text = new Text(parent, SWT.BORDER);
		text.setText(value == null ? defaultValue : value);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addListener(SWT.Modify, e -> userChanged(text.getText()));
		Button browse = new Button(parent, SWT.PUSH);
		browse.setText("...");
		browse.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
			dialog.setFilterPath(text.getText());
			String dir = dialog.open();
			if (dir != null) text.setText(dir);
		});
		controls = new Control[] {text, browse};
	}
}
