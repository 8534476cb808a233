// Stand-in for the functional-test platform's generated enumeration of report types, numbered as the
// report manager's comments give them (no part holds the platform); a config stores the name.
package com.eviware.soapui.config;

import org.apache.xmlbeans.StringEnumAbstractBase;

public final class ReportTypeConfig {
    public static final Enum PROJECT = Enum.forString("PROJECT");
    public static final Enum TESTSUITE = Enum.forString("TESTSUITE");
    public static final Enum TESTCASE = Enum.forString("TESTCASE");
    public static final Enum LOADUITEST = Enum.forString("LOADUITEST");
    public static final Enum LOADUITESTSTATISTICS = Enum.forString("LOADUITESTSTATISTICS");
    public static final Enum UNKNOWN = Enum.forString("UNKNOWN");
    public static final Enum MONITOR = Enum.forString("MONITOR");
    public static final Enum MOCKSERVICE = Enum.forString("MOCKSERVICE");
    public static final Enum INTERFACE = Enum.forString("INTERFACE");
    public static final Enum COMMON = Enum.forString("COMMON");
    public static final Enum SECURITYTESTCASE = Enum.forString("SECURITYTESTCASE");

    private ReportTypeConfig() {
    }

    public static final class Enum extends StringEnumAbstractBase {
        private static final Table table = new Table(new Enum[]{
                new Enum("PROJECT", 1),
                new Enum("TESTSUITE", 2),
                new Enum("TESTCASE", 3),
                new Enum("LOADUITEST", 4),
                new Enum("LOADUITESTSTATISTICS", 5),
                new Enum("UNKNOWN", 6),
                new Enum("MONITOR", 7),
                new Enum("MOCKSERVICE", 8),
                new Enum("INTERFACE", 9),
                new Enum("COMMON", 11),
                new Enum("SECURITYTESTCASE", 12),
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
