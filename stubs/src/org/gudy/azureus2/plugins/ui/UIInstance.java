// Stand-in for the Azureus host, not Azureus: a user interface that attached to the host.
package org.gudy.azureus2.plugins.ui;

public interface UIInstance {
}
