// Stand-in for the functional-test platform's coverage of a project's operations (no part holds the
// platform): counts the results of each test step run since it was last cleared.
package com.eviware.soapui.impl.coverage;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectCoverage {
    private final Map<String, Integer> runsByStep = new ConcurrentHashMap<>();

    public ProjectCoverage(WsdlProject project, CoverageConfig config, boolean testCaseLevel) {
    }

    public void accumulateTestStep(TestStepResult result) {
        runsByStep.merge(result.getTestStep().getName(), 1, Integer::sum);
    }

    public Map<String, Integer> getRunsByStep() {
        return runsByStep;
    }

    public void clear() {
        runsByStep.clear();
    }

    public void release() {
        runsByStep.clear();
    }
}
