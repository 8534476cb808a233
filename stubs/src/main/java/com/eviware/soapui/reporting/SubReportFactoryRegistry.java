// Stand-in for the functional-test platform's registry of sub-report factories by name (no part holds the platform).
package com.eviware.soapui.reporting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubReportFactoryRegistry {
    private static final Map<String, SubReportFactory> factories = new ConcurrentHashMap<>();

    public static void addFactory(SubReportFactory factory) {
        factories.put(factory.getName(), factory);
    }

    public static SubReportFactory getFactory(String name) {
        return factories.get(name);
    }

    /** Removes the factory; a null factory (a name without one) is ignored. */
    public static void removeFactory(SubReportFactory factory) {
        if (factory != null) {
            factories.remove(factory.getName());
        }
    }
}
