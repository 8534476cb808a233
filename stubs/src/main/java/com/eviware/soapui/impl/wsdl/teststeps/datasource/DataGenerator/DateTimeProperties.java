// Stand-in for the functional-test platform's settings of the data generator of one type (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

import java.util.Calendar;

public class DateTimeProperties extends GeneratorProperties {
    public void setSequent(boolean sequent) {
        put("sequent", sequent);
    }

    public void setFormat(DateSetting format) {
        put("format", format.name());
    }

    public void setStepDays(int days) {
        put("stepDays", days);
    }

    public void setStepHours(int hours) {
        put("stepHours", hours);
    }

    public void setStepMins(int minutes) {
        put("stepMins", minutes);
    }

    public void setStepSeconds(int seconds) {
        put("stepSeconds", seconds);
    }

    public void setMinDate(Calendar date) {
        put("minDate", date.getTimeInMillis());
    }

    public void setMaxDate(Calendar date) {
        put("maxDate", date.getTimeInMillis());
    }
}
