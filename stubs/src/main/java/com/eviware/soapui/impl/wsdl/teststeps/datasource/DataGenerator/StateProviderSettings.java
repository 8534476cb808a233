// Stand-in for the functional-test platform's state data generator: the name formats (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

public class StateProviderSettings {
    public enum StateFormat {
        Full, Abbreviated
    }
}
