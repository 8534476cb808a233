// Stand-in for the functional-test platform's name data generator: the genders (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

public class NameGender {
    public enum Gender {
        Any, Male, Female
    }
}
