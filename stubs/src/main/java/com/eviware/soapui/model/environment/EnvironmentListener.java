// Stand-in for the functional-test platform's listener to a project's environment properties (no
// part holds the platform).
package com.eviware.soapui.model.environment;

public interface EnvironmentListener {
    void propertyValueChanged(Property property);
}
