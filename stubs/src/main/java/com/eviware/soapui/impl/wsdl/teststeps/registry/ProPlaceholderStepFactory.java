// Stand-in for the functional-test platform's factory of a licensed step type whose step is not
// available in this edition (no part holds the platform): it builds no step.
package com.eviware.soapui.impl.wsdl.teststeps.registry;

public class ProPlaceholderStepFactory extends WsdlTestStepFactory {
    public ProPlaceholderStepFactory(String type, String name, String description, String iconPath) {
        super(type, name, description, iconPath, (testCase, config) -> {
            throw new UnsupportedOperationException(name + " steps are not available");
        });
    }
}
