// Stand-in for the functional-test platform's environment property (no part holds the platform).
package com.eviware.soapui.model.environment;

public interface Property {
    String getName();

    String getValue();
}
