// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;


public class StateProperties extends GeneratorProperties {
    public void setCountry(String country) {
        put("country", country);
    }

    public void setFormat(StateProviderSettings.StateFormat format) {
        put("format", format.name());
    }
}
