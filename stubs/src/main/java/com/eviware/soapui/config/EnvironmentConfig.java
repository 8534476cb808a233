// Stand-in for the functional-test platform's environment config: a name, the endpoint that the
// requests of the environment go to, and properties (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

public class EnvironmentConfig extends ModelItemConfig {
    public EnvironmentConfig(Element element) {
        super(element);
    }

    public String getEndpoint() {
        return childText("endpoint");
    }

    public void setEndpoint(String endpoint) {
        setChildText("endpoint", endpoint);
    }
}
