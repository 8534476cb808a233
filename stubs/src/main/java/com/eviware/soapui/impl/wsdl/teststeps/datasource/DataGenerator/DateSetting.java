// Stand-in for the functional-test platform's date-and-time data generator: the formats by their
// display text (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

public enum DateSetting {
    TIME_12("HH:MM AM/PM", "hh:mm a"), TIME_24("HH:MM", "HH:mm"), TIME_SECONDS("HH:MM:SS", "HH:mm:ss"),
    DATE("YYYY-MM-DD", "yyyy-MM-dd"), DATE_TIME("YYYY-MM-DD HH:MM:SS", "yyyy-MM-dd HH:mm:ss"),
    US_DATE("MM/DD/YYYY", "MM/dd/yyyy"), EU_DATE("DD.MM.YYYY", "dd.MM.yyyy");

    private final String display;
    final String pattern;

    DateSetting(String display, String pattern) {
        this.display = display;
        this.pattern = pattern;
    }

    /** The format shown as the text; null when none is. */
    public static DateSetting getValueByDisplayString(String display) {
        for (DateSetting setting : values()) {
            if (setting.display.equals(display)) {
                return setting;
            }
        }
        return null;
    }
}
