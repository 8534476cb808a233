// Stand-in for the functional-test platform's boolean data generator: its view types (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

public class BooleanGeneratedValueProvider {
    public enum BooleanViewType {
        TRUE_FALSE("True/False", "true", "false"), YES_NO("Yes/No", "Yes", "No"), ONE_ZERO("1/0", "1", "0");

        final String display;
        final String yes;
        final String no;

        BooleanViewType(String display, String yes, String no) {
            this.display = display;
            this.yes = yes;
            this.no = no;
        }
    }

    /** The view type shown as the string, such as "Yes/No"; null when none is. */
    public static BooleanViewType getBooleanViewTypeForDisplayString(String display) {
        for (BooleanViewType viewType : BooleanViewType.values()) {
            if (viewType.display.equals(display)) {
                return viewType;
            }
        }
        return null;
    }
}
