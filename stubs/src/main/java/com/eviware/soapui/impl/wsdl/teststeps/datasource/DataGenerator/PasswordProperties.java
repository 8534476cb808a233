// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;


public class PasswordProperties extends GeneratorProperties {
    public void setMinCharacterCount(int count) {
        put("min", count);
    }

    public void setMaxCharacterCount(int count) {
        put("max", count);
    }

    public void setUseLetters(boolean use) {
        put("letters", use);
    }

    public void setUseDigits(boolean use) {
        put("digits", use);
    }

    public void setUseSpaces(boolean use) {
        put("spaces", use);
    }

    public void setUsePunctuationMarks(boolean use) {
        put("punctuation", use);
    }
}
