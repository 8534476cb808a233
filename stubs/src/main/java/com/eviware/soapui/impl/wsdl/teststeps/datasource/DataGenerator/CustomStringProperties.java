// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;


public class CustomStringProperties extends GeneratorProperties {
    public void setValue(String value) {
        put("value", value == null ? "" : value);
    }
}
