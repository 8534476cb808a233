// Stand-in for the functional-test platform's test step base (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractTestPropertyHolderWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;

import java.util.Collections;
import java.util.List;

public abstract class WsdlTestStep extends AbstractTestPropertyHolderWsdlModelItem<TestStepConfig> implements TestStep {
    private final WsdlTestCase testCase;

    protected WsdlTestStep(WsdlTestCase testCase, TestStepConfig config, String iconPath) {
        super(config, testCase, iconPath);
        this.testCase = testCase;
    }

    public WsdlTestCase getTestCase() {
        return testCase;
    }

    public WsdlProject getProject() {
        return testCase.getProject();
    }

    public String getLabel() {
        return isDisabled() ? getName() + " (disabled)" : getName();
    }

    public boolean isDisabled() {
        return getConfig().getDisabled();
    }

    public void setDisabled(boolean disabled) {
        getConfig().setDisabled(disabled);
    }

    public List<Interface> getRequiredInterfaces() {
        return Collections.emptyList();
    }

    public void prepare(TestCaseRunner testRunner, TestCaseRunContext testRunContext) throws Exception {
    }

    public void finish(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
    }
}
