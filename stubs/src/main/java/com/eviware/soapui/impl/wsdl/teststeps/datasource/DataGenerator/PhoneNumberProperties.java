// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;


public class PhoneNumberProperties extends GeneratorProperties {
    public void setPhoneNumberTemplate(String template) {
        put("template", template);
    }
}
