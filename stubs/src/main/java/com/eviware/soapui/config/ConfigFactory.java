// Stand-in for the factory of the functional-test platform's generated config types (no part holds
// the platform). Provisional, written for the dashboard area.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public final class ConfigFactory<T extends XmlObject> {
    private final Class<T> type;

    ConfigFactory(Class<T> type) {
        this.type = type;
    }

    public T newInstance() {
        return ConfigStandIn.create(type);
    }
}
