// Stand-in for the functional-test platform's generated enumeration of report levels (no part holds
// the platform); a config stores the value's name.
package com.eviware.soapui.config;

import org.apache.xmlbeans.StringEnumAbstractBase;

public final class ReportLevelTypesConfig {
    public static final Enum MAINREPORT = Enum.forString("MAINREPORT");
    public static final Enum SUBREPORT = Enum.forString("SUBREPORT");

    private ReportLevelTypesConfig() {
    }

    public static final class Enum extends StringEnumAbstractBase {
        private static final Table table = new Table(new Enum[]{
                new Enum("MAINREPORT", 1),
                new Enum("SUBREPORT", 2),
        });

        private Enum(String name, int value) {
            super(name, value);
        }

        public static Enum forString(String name) {
            return (Enum) table.forString(name);
        }

        public static Enum forInt(int value) {
            return (Enum) table.forInt(value);
        }
    }
}
