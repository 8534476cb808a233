// Stand-in for the functional-test platform's plug-in interface that configures a plug-in's test step from
// a recipe (no part holds the platform).
package com.eviware.soapui.plugins.recipe;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

import java.util.Map;

public interface TestStepConfigurator {
    void applyConfig(WsdlTestStep testStep, Map<String, Object> configuration);
}
