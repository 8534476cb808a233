// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;


public class RealProperties extends GeneratorProperties {
    public void setMin(double min) {
        put("min", min);
    }

    public void setMax(double max) {
        put("max", max);
    }

    public void setSequent(boolean sequent) {
        put("sequent", sequent);
    }

    public void setStep(double step) {
        put("step", step);
    }

    public void setDecimalDigitsAfterPoint(int digits) {
        put("decimals", digits);
    }
}
