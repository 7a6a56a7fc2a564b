// Stand-in for the Azureus host, not Azureus: a label that opens its URL in the desktop's browser.
package org.gudy.azureus2.ui.swt.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.gudy.azureus2.core3.internat.MessageText;

public class LinkLabel {
	public LinkLabel(Composite parent, GridData data, String textKey, final String url) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(MessageText.getString(textKey));
		label.setLayoutData(data);
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
		label.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		label.addListener(SWT.MouseUp, e -> Program.launch(url));
	}
}
