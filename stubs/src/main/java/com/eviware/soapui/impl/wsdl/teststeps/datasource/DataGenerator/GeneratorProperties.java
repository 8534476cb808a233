// Stand-in for the functional-test platform's settings of one data generator: kept by name, so a
// data source stores them in its step's XML (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeneratorProperties {
    private final Map<String, String> settings = new LinkedHashMap<>();

    protected void put(String name, Object value) {
        settings.put(name, String.valueOf(value));
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
