// Stand-in for the functional-test platform's test step factory: builds the step of one type
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

import java.util.function.BiFunction;

public class WsdlTestStepFactory {
    private final String type;
    private final String name;
    private final String description;
    private final String iconPath;
    private final BiFunction<WsdlTestCase, TestStepConfig, WsdlTestStep> builder;

    public WsdlTestStepFactory(String type, String name, String description, String iconPath,
                               BiFunction<WsdlTestCase, TestStepConfig, WsdlTestStep> builder) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.iconPath = iconPath;
        this.builder = builder;
    }

    public String getType() {
        return type;
    }

    public String getTestStepName() {
        return name;
    }

    public String getTestStepDescription() {
        return description;
    }

    public String getTestStepIconPath() {
        return iconPath;
    }

    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config) {
        return builder.apply(testCase, config);
    }
}
