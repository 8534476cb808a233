// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;


public class ValueFromSetProperties extends GeneratorProperties {
    public void setSequence(boolean sequence) {
        put("sequent", sequence);
    }

    /** The values, one a line. */
    public void setStrings(String[] values) {
        put("values", values == null ? "" : String.join("\n", values));
    }
}
