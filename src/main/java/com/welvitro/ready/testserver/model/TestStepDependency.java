package com.welvitro.ready.testserver.model;

import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.model.testsuite.TestStep;

import java.util.List;

/**
 * The files that one test step reads; the step is null for project-level files.
 */
public class TestStepDependency {

    private final List<ExternalDependency> externalDependency;
    private final TestStep testStep;

    public TestStepDependency(List<ExternalDependency> externalDependency, TestStep testStep) {
        this.externalDependency = externalDependency;
        this.testStep = testStep;
    }

    public List<ExternalDependency> getExternalDependency() {
        return externalDependency;
    }

    public TestStep getTestStep() {
        return testStep;
    }
}
