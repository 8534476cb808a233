// Stand-in for the functional-test platform's registry of the plug-ins' test step configurators, by step
// type (no part holds the platform).
package com.eviware.soapui.plugins.recipe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleTestStepConfiguratorRegistry {
    private static final SimpleTestStepConfiguratorRegistry instance = new SimpleTestStepConfiguratorRegistry();
    private final Map<String, TestStepConfigurator> configurators = new ConcurrentHashMap<>();

    public static SimpleTestStepConfiguratorRegistry instance() {
        return instance;
    }

    public void addConfigurator(String testStepType, TestStepConfigurator configurator) {
        configurators.put(testStepType, configurator);
    }

    public TestStepConfigurator getTestStepConfigurator(String testStepType) {
        return configurators.get(testStepType);
    }
}
