// Stand-in for the Azureus host, not Azureus.
package org.gudy.azureus2.ui.swt.config;

public interface ParameterChangeListener {
	void parameterChanged(Parameter p, boolean causedInternally);
	void intParameterChanging(Parameter p, int toValue);
	void booleanParameterChanging(Parameter p, boolean toValue);
	void stringParameterChanging(Parameter p, String toValue);
	void floatParameterChanging(Parameter p, double toValue);
}
