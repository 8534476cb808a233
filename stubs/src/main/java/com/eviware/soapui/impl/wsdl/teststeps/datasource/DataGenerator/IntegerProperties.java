// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;


public class IntegerProperties extends GeneratorProperties {
    public void setMin(long min) {
        put("min", min);
    }

    public void setMax(long max) {
        put("max", max);
    }

    public void setSequent(boolean sequent) {
        put("sequent", sequent);
    }

    public void setStep(long step) {
        put("step", step);
    }
}
