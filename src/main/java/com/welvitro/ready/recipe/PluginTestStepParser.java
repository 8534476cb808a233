/*
 * Creates a test step in a test case from a parsed step description by handing the description's
 * type and name to the case, then passing the description's configuration to a configurator
 * registered for that type, if one exists.
 */
package com.welvitro.ready.recipe;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.plugins.recipe.SimpleTestStepConfiguratorRegistry;
import com.eviware.soapui.plugins.recipe.TestStepConfigurator;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.recipe.teststeps.TestStepStruct;

public class PluginTestStepParser implements TestStepJsonParser {
    private static final String FAILED_TO_CREATE_TEST_STEP_MESSAGE = "Couldn't create instance of test step with type: %s, please make sure plugin is installed.";

    @Override
    public void createTestStep(WsdlTestCase testCase, final TestStepStruct testStepElement, StringToObjectMap context) throws ParseException {
        WsdlTestStep wsdlTestStep = testCase.addTestStep(testStepElement.type, testStepElement.name);
        // A null result stops creation before any configuring, and the message shows the requested
        // type; for example, type "Foo" gives "Couldn't create instance of test step with type:
        // Foo, ...".
        if (wsdlTestStep == null) {
            throw new IllegalStateException(String.format(FAILED_TO_CREATE_TEST_STEP_MESSAGE, testStepElement.type));
        } else {
            handleTestStepConfig(testStepElement, wsdlTestStep);
        }

    }

    private void handleTestStepConfig(final TestStepStruct testStepElement, final WsdlTestStep wsdlTestStep) {
        final TestStepConfigurator testStepConfigurator = SimpleTestStepConfiguratorRegistry.instance().getTestStepConfigurator(testStepElement.type);
        // A type with no registered configurator keeps whatever settings the case gave the new
        // step, and the configuration map is not used.
        if (testStepConfigurator != null) {
            testStepConfigurator.applyConfig(wsdlTestStep, testStepElement.configuration);
        }
    }
}
