// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.ui.swt;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.gudy.azureus2.core3.internat.MessageText;

public class Messages {
	/** Sets the text of a label or a group from MessageText. */
	public static void setLanguageText(Widget w, String key) {
		if (w instanceof Label) {
			((Label) w).setText(MessageText.getString(key));
		} else if (w instanceof Group) {
			((Group) w).setText(MessageText.getString(key));
		}
	}
}
