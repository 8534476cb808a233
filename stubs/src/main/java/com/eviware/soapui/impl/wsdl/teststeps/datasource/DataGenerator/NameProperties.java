// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;


public class NameProperties extends GeneratorProperties {
    public void setNameType(NameValueConsistency.NameType nameType) {
        put("nameType", nameType.name());
    }

    public void setGender(NameGender.Gender gender) {
        put("gender", gender.name());
    }
}
