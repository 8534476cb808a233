// Stand-in for the functional-test platform's generated enumeration of template scopes (no part holds
// the platform); a config stores the value's name.
package com.eviware.soapui.config;

import org.apache.xmlbeans.StringEnumAbstractBase;

public final class ScopeTypeConfig {
    public static final Enum GLOBAL = Enum.forString("GLOBAL");
    public static final Enum PROJECT = Enum.forString("PROJECT");

    private ScopeTypeConfig() {
    }

    public static final class Enum extends StringEnumAbstractBase {
        private static final Table table = new Table(new Enum[]{
                new Enum("GLOBAL", 1),
                new Enum("PROJECT", 2),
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
