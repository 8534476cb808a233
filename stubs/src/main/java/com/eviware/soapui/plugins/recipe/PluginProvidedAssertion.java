// Stand-in for the functional-test platform's plug-in interface of an assertion that a recipe configures
// (no part holds the platform).
package com.eviware.soapui.plugins.recipe;

import java.util.Map;

public interface PluginProvidedAssertion {
    void configureAssertion(Map<String, Object> configuration);
}
