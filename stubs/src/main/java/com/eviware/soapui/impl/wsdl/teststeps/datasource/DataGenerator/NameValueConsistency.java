// Stand-in for the functional-test platform's name data generator: the parts of a name (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

public class NameValueConsistency {
    public enum NameType {
        Full, First, Last
    }
}
